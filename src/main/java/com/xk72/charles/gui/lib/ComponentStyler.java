package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.CharlesLookAndFeel;
import com.xk72.charles.gui.Main;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Applies the look the user chose: the look and feel (one of the sized looks of
 * Main.fontSizeNames or an installed one, by name), the display font family and the font size;
 * and gives components the fonts of that look.
 */
public final class ComponentStyler {
	/**
	 * The base font sizes of the sized looks, in the order of Main.fontSizeNames.
	 */
	private static final int[] CHARLES_LOOK_SIZES = new int[] { 10, 11, 12, 13 };

	/**
	 * This font name means each font keeps its own family.
	 */
	private static final String DEFAULT_FONT = "Default";

	private ComponentStyler() {
	}

	/**
	 * Installs the look and feel named, then sets every font of it to the given family and size.
	 * A null or unknown look keeps the current one; a null or "Default" font keeps each font's
	 * family; a null size keeps the sizes (a sized look brings its own size).
	 */
	public static void style(String lookAndFeel, String font, Integer fontSize) {
		// -1 means keep the current sizes. Any value of 0 or less is treated the same way below.
		int size = fontSize != null ? fontSize.intValue() : -1;
		try {
			if (lookAndFeel != null) {
				int charlesLook = indexOf(Main.fontSizeNames, lookAndFeel);
				if (charlesLook >= 0) {
					UIManager.setLookAndFeel(new CharlesLookAndFeel());
					// An explicit size takes precedence over the look's size. For example, the
					// second sized look with no size given uses 11.
					if (size <= 0) {
						size = CHARLES_LOOK_SIZES[charlesLook];
					}
				} else {
					// A name that matches no installed look leaves the look unchanged and raises
					// no error.
					UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();
					for (int i = 0; i < lafs.length; i++) {
						if (lafs[i].getName().equals(lookAndFeel)) {
							UIManager.setLookAndFeel(lafs[i].getClassName());
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			// A failure is only reported; the font settings are still applied to whatever look is
			// current.
			System.err.println("Failed to set look and feel " + lookAndFeel + ": " + e);
		}

		String family = font == null || font.equals(DEFAULT_FONT) ? null : font;
		if (family != null || size > 0) {
			setFonts(family, size);
		}
	}

	private static int indexOf(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private static void setFonts(String family, int size) {
		UIDefaults defaults = UIManager.getDefaults();
		// The keys are copied first because put changes the defaults while they would otherwise be
		// enumerated.
		List keys = new ArrayList();
		for (Enumeration e = defaults.keys(); e.hasMoreElements();) {
			keys.add(e.nextElement());
		}
		for (Iterator it = keys.iterator(); it.hasNext();) {
			Object key = it.next();
			// UIManager.get resolves lazy entries, so fonts that are not built yet are still
			// found.
			Object value = UIManager.get(key);
			if (value instanceof Font) {
				Font f = (Font) value;
				// Wrapping the font in FontUIResource marks it as coming from the look, so
				// components take it when their UI is updated. The style is kept.
				UIManager.put(key, new FontUIResource(family != null ? family : f.getName(), f.getStyle(), size > 0 ? size : f.getSize()));
			}
		}
	}

	/**
	 * The font of the current look for a kind of component, e.g. "Table" or "TextArea".
	 */
	public static Font getFont(String component) {
		return UIManager.getFont(component + ".font");
	}

	/**
	 * Gives a text component showing message content the text area font of the current look.
	 */
	public static void style(JComponent component) {
		Font font = getFont("TextArea");
		if (font != null) {
			component.setFont(font);
		}
	}
}
