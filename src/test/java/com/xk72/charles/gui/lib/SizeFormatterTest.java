package com.xk72.charles.gui.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The units and rounding of sizes, speeds, rates and durations.
 */
public class SizeFormatterTest {
	private final SizeFormatter formatter = new SizeFormatter();

	@Test
	public void sizesStepUpEvery1024() {
		assertEquals("1023 bytes", formatter.formatSize(1023));
		// 1024 bytes is the first size shown in KB; 1536 is 1.5 × 1024, so it shows as 1.50 KB.
		assertEquals("1.00 KB", formatter.formatSize(1024));
		assertEquals("1.50 KB", formatter.formatSize(1536));
		assertEquals("3.00 MB", formatter.formatSize(3L * 1024 * 1024));
		assertEquals("2.00 GB", formatter.formatSize(2L * 1024 * 1024 * 1024));
		assertEquals("1.50 KB/s", formatter.formatSpeed(1536f));
	}

	@Test
	public void ratesArePerSecondAndPercentagesRound() {
		// 7 over 2000 ms is 7 per 2 s, which is 3.50 per second; a zero duration gives "-" instead
		// of dividing by zero.
		assertEquals("3.50", formatter.formatRate(7, 2000));
		assertEquals("-", formatter.formatRate(7, 0));
		assertEquals("46%", formatter.formatPercent(0.456));
	}

	@Test
	public void durationsUseMillisecondsSecondsOrMinutes() {
		assertEquals("999 ms", SizeFormatter.formatDuration(999));
		assertEquals("1.25 s", SizeFormatter.formatDuration(1250));
		// 125000 ms is 125 s, which is 2 min and 5 s.
		assertEquals("2 min 5 s", SizeFormatter.formatDuration(125000));
	}
}
