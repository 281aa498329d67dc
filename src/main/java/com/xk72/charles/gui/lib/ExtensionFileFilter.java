package com.xk72.charles.gui.lib;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that accepts directories and files with one of its extensions (ignoring
 * case). Its description lists the extensions unless told not to.
 */
public class ExtensionFileFilter extends FileFilter {
	/**
	 * Extensions are kept in lower case, so a match only needs to lower-case the file's extension.
	 */
	private List extensions = new ArrayList();
	private String description;
	private boolean extensionListInDescription = true;

	public ExtensionFileFilter() {
	}

	public ExtensionFileFilter(String extension, String description) {
		addExtension(extension);
		setDescription(description);
	}

	public void addExtension(String extension) {
		// Duplicates are kept, so an extension added twice appears twice in the description.
		extensions.add(extension.toLowerCase());
	}

	public void addExtensions(List extensions) {
		for (Iterator it = extensions.iterator(); it.hasNext();) {
			addExtension((String) it.next());
		}
	}

	public List getExtensions() {
		// This returns the list itself, not a copy; changes made through it change the filter.
		return extensions;
	}

	/**
	 * The first extension, which is added to a file name chosen without one.
	 */
	public String getExtension() {
		return extensions.isEmpty() ? null : (String) extensions.get(0);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExtensionListInDescription(boolean extensionListInDescription) {
		this.extensionListInDescription = extensionListInDescription;
	}

	public boolean accept(File f) {
		// Directories are always accepted so the user can move through them.
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		// Only the text after the last dot counts. "a.tar.gz" matches "gz" but not "tar.gz", a
		// name without a dot never matches, and ".profile" matches "profile".
		return dot != -1 && extensions.contains(name.substring(dot + 1).toLowerCase());
	}

	/**
	 * The description, followed by the extensions, for example "Session File (*.chls)".
	 */
	public String getDescription() {
		if (!extensionListInDescription || extensions.isEmpty()) {
			return description;
		}
		StringBuffer buf = new StringBuffer();
		// A null description gives only the list, for example "(*.har, *.json)".
		if (description != null) {
			buf.append(description).append(" ");
		}
		buf.append("(");
		for (int i = 0; i < extensions.size(); i++) {
			if (i > 0) {
				buf.append(", ");
			}
			buf.append("*.").append(extensions.get(i));
		}
		buf.append(")");
		return buf.toString();
	}
}
