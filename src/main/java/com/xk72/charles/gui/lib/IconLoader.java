/*
 * Loads icons from classpath resources at /icons/<size>/<name>, trying PNG before GIF, and caches
 * each icon it finds under the name joined with the size. Both lookup methods are synchronized on
 * the class, so the shared map is used by one call at a time.
 */
package com.xk72.charles.gui.lib;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public final class IconLoader {
	private static Map iconCache = new HashMap();

	private static synchronized ImageIcon getIconForSize(String name, int size) {
		return getIcon(name, "" + size);
	}

	public static synchronized ImageIcon getIcon(String name, String size) {
		ImageIcon icon = (ImageIcon)iconCache.get(name + size);
		if (icon != null) {
			return icon;
		}

		icon = loadIcon(name, size, "png");
		if (icon == null) {
			// GIF is tried only when no PNG resource exists.
			icon = loadIcon(name, size, "gif");
		}

		// Misses are not cached, so a missing icon is searched for again on every call.
		if (icon != null) {
			iconCache.put(name + size, icon);
		}

		return icon;
	}

	private static ImageIcon loadIcon(String name, String size, String ext) {
		String file = "/icons/" + size + "/" + name + "." + ext;
		URL url = (IconLoader.class).getResource(file);
		if (url != null) {
			return new ImageIcon(url);
		} else {
			return null;
		}
	}
}
