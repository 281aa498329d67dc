package com.xk72.charles.model;

import java.util.Comparator;

/**
 * Compares two model nodes by their start time
 */
public final class StartTimeComparator implements Comparator {

	/**
	 * Both arguments must be Timed, or the cast throws ClassCastException. Explicit
	 * comparisons are used instead of subtraction, so large time differences cannot overflow.
	 */
	public int compare(Object a, Object b) {
		Timed m0 = (Timed) a;
		Timed m1 = (Timed) b;
		long time0 = m0.getStartTime();
		long time1 = m1.getStartTime();
		return time0 < time1 ? -1 : (time0 > time1 ? 1 : 0);
	}
}
