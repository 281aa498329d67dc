package com.xk72.proxy;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of named fields in which names match without regard to case and a name may
 * appear more than once, as in a block of HTTP headers.
 */
public abstract class Fields {

	/**
	 * These are parallel lists: the name at an index belongs with the value at the same index.
	 */
	protected List fieldNames = new ArrayList();
	protected List fieldValues = new ArrayList();

	public final void addField(String name, String value) {
		fieldNames.add(name);
		fieldValues.add(value);
	}

	/**
	 * Replaces every field of this name by one with the given value, at the place of the first.
	 */
	public final void setField(String name, String value) {
		int i = indexOf(name);
		if (i == -1) {
			// Without a match, the field is added at the end.
			addField(name, value);
		} else {
			fieldValues.set(i, value);
			// Removal runs from the end so earlier indices stay valid. [A=1, B=2, a=3] with "A"
			// set to 9 gives [A=9, B=2], and the first field's name keeps its case.
			for (int j = fieldNames.size() - 1; j > i; j--) {
				if (name.equalsIgnoreCase((String) fieldNames.get(j))) {
					fieldNames.remove(j);
					fieldValues.remove(j);
				}
			}
		}
	}

	/**
	 * The value of the first field of this name, or null.
	 */
	public final String getField(String name) {
		int i = indexOf(name);
		return i == -1 ? null : (String) fieldValues.get(i);
	}

	public final String get(String name) {
		return getField(name);
	}

	/**
	 * Every value of this name in order, or null when there is none.
	 */
	public final String[] getFieldValues(String name) {
		List values = new ArrayList();
		for (int i = 0; i < fieldNames.size(); i++) {
			if (name.equalsIgnoreCase((String) fieldNames.get(i))) {
				values.add(fieldValues.get(i));
			}
		}
		if (values.isEmpty()) {
			return null;
		}
		return (String[]) values.toArray(new String[values.size()]);
	}

	/**
	 * The field as a number, or -1 when it is missing or not a number.
	 */
	public final long getLongField(String name) {
		return getLongField(name, -1);
	}

	public final long getLongField(String name, long defaultValue) {
		String value = getField(name);
		if (value == null) {
			return defaultValue;
		}
		try {
			// " 42 " gives 42. An empty or non-numeric value gives the default.
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public final void removeField(String name) {
		// This runs backwards so that removing a field does not shift the ones still to be
		// checked.
		for (int i = fieldNames.size() - 1; i >= 0; i--) {
			if (name.equalsIgnoreCase((String) fieldNames.get(i))) {
				fieldNames.remove(i);
				fieldValues.remove(i);
			}
		}
	}

	public final int getFieldCount() {
		return fieldNames.size();
	}

	public final String getFieldName(int i) {
		return (String) fieldNames.get(i);
	}

	public final String getFieldValue(int i) {
		return (String) fieldValues.get(i);
	}

	private int indexOf(String name) {
		for (int i = 0; i < fieldNames.size(); i++) {
			if (name.equalsIgnoreCase((String) fieldNames.get(i))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Raised when text cannot be read as fields.
	 */
	public static class ParseException extends Exception {
		public ParseException(String message) {
			super(message);
		}
	}
}
