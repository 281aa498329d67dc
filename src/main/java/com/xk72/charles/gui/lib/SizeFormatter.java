package com.xk72.charles.gui.lib;

import java.text.DecimalFormat;

/**
 * Formats byte counts (bytes, KB, MB, GB in steps of 1024), speeds, rates, percentages and
 * durations for display.
 */
public class SizeFormatter {
	private static final long KB = 1024;
	private static final long MB = KB * 1024;
	private static final long GB = MB * 1024;

	private final DecimalFormat twoPlaces = new DecimalFormat("0.00");

	/**
	 * For example 512 is "512 bytes", 1536 is "1.50 KB" and 3145728 is "3.00 MB".
	 */
	public String formatSize(long size) {
		// 1023 gives "1023 bytes", and 1024 gives "1.00 KB".
		if (size < KB) {
			return size + " bytes";
		} else if (size < MB) {
			return twoPlaces.format((double) size / KB) + " KB";
		} else if (size < GB) {
			return twoPlaces.format((double) size / MB) + " MB";
		}
		// No larger unit exists, so 2 TB shows as "2048.00 GB".
		return twoPlaces.format((double) size / GB) + " GB";
	}

	/**
	 * A speed in bytes per second, as a size per second: "1.50 KB/s".
	 */
	public String formatSpeed(float bytesPerSecond) {
		// The fraction of a byte is dropped: 1536.9 becomes 1536, which is "1.50 KB/s".
		return formatSize((long) bytesPerSecond) + "/s";
	}

	/**
	 * How many of something there were per second, over a duration in milliseconds: 7 in 2000 ms
	 * is "3.50".
	 */
	public String formatRate(long count, long durationMillis) {
		// Zero or a negative duration gives "-" rather than dividing by zero.
		if (durationMillis <= 0) {
			return "-";
		}
		return twoPlaces.format(count * 1000.0 / durationMillis);
	}

	/**
	 * A fraction as a whole percentage: 0.456 is "46%".
	 */
	public String formatPercent(double fraction) {
		return Math.round(fraction * 100) + "%";
	}

	/**
	 * Milliseconds below a second ("250 ms"), seconds below a minute ("1.25 s"), else minutes and
	 * seconds ("2 min 5 s").
	 */
	public static String formatDuration(long millis) {
		if (millis < 1000) {
			return millis + " ms";
		} else if (millis < 60000) {
			// Being static, this method makes its own format instead of using the instance's.
			return new DecimalFormat("0.00").format(millis / 1000.0) + " s";
		}
		long seconds = millis / 1000;
		// Leftover milliseconds are dropped: 125400 ms is "2 min 5 s".
		return (seconds / 60) + " min " + (seconds % 60) + " s";
	}
}
