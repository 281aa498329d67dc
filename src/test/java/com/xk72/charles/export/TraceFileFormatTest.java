package com.xk72.charles.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

/**
 * Trace files write times with a colon in the zone offset and read them back.
 */
public class TraceFileFormatTest {

    @Test
    public void timeWrittenWithColonInOffsetReadsBack() throws Exception {
        Date time = new Date(1234567890123L);
        String text = TraceFileFormat.formatTime(time);
        // The offset has the form +hh:mm or -hh:mm, and the milliseconds always take three digits.
        assertTrue(text, text.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}[+-]\\d\\d:\\d\\d"));
        assertEquals(time, TraceFileFormat.parseTime(text));
    }
}
