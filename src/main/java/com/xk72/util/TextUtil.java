package com.xk72.util;

/**
 * Small text routines.
 */
public final class TextUtil {

	/**
	 * Replaces every occurrence of find in s; an empty find leaves s as it is.
	 */
	public static String replace(String s, String find, String replacement) {
		// A null s comes back as null; a null find throws NullPointerException.
		if (s == null || find.length() == 0) {
			return s;
		}
		int i = s.indexOf(find);
		if (i == -1) {
			return s;
		}
		StringBuffer buf = new StringBuffer(s.length() + 16);
		int start = 0;
		while (i != -1) {
			buf.append(s, start, i).append(replacement);
			// The search resumes after each match, so matches never overlap and the replacement is
			// never searched. replace("aaa", "aa", "b") gives "ba".
			start = i + find.length();
			i = s.indexOf(find, start);
		}
		buf.append(s, start, s.length());
		return buf.toString();
	}

	/**
	 * Turns CR LF and lone CR line endings into LF.
	 */
	public static String normalizeLineEndings(String s) {
		// CR LF must be replaced first, or each one would become two LFs.
		return replace(replace(s, "\r\n", "\n"), "\r", "\n");
	}
}
