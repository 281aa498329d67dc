package com.xk72.charles.lib.multipart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.xk72.charles.lib.mime.MultipartBody;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * Multipart bodies: the body the validator task builds read back by the multipart viewer's parser,
 * file parts, and bodies that do not match their boundary.
 */
public class MultipartParserTest {

    @Test
    public void builtBodyReadsBack() throws Exception {
        MultipartBody body = new MultipartBody();
        body.setCharset("UTF-8");
        body.addField("fragment", "<p>caf\u00e9</p>\r\nline two");
        body.addField("output", "soap12");
        MultipartParser parser = new MultipartParser(new ByteArrayInputStream(body.getBytes()), body.getContentType());
        assertEquals(2, parser.getPartCount());
        assertEquals("fragment", parser.getPartName(0));
        assertEquals("<p>caf\u00e9</p>\r\nline two", parser.getPartValue(0));
        assertEquals("soap12", parser.getPartValue(1));
    }

    @Test
    public void filePartKeepsNameTypeAndBytes() throws Exception {
        String text = "--XyZ\r\n"
            + "Content-Disposition: form-data; name=\"title\"\r\n\r\n"
            + "Hello\r\n"
            + "--XyZ\r\n"
            + "Content-Disposition: form-data; name=\"upload\"; filename=\"a.bin\"\r\n"
            + "Content-Type: application/octet-stream\r\n\r\n"
            + "\u0000\u0001\r\n\u0002\r\n"
            + "--XyZ--\r\n";
        MultipartParser parser = new MultipartParser(new ByteArrayInputStream(text.getBytes("ISO-8859-1")),
            "multipart/form-data; boundary=\"XyZ\"");
        assertEquals(2, parser.getPartCount());
        assertEquals("Hello", parser.getPartValue(0));
        MultipartPart part = (MultipartPart) parser.getPartValue(1);
        assertEquals("upload", parser.getPartName(1));
        assertEquals("a.bin", part.getFileName());
        assertEquals("application/octet-stream", part.getContentType());
        assertEquals(5, part.getSize());
    }

    @Test
    public void bodyWithoutItsBoundaryIsRejected() throws Exception {
        try {
            new MultipartParser(new ByteArrayInputStream("no parts here".getBytes()), "multipart/form-data; boundary=abc");
            fail();
        } catch (IOException expected) {
        }
        try {
            new MultipartParser(new ByteArrayInputStream("--abc\r\n\r\nx".getBytes()), "multipart/form-data");
            fail();
        } catch (IOException expected) {
        }
    }
}
