package com.xk72.charles.gui.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Which files a chooser filter shows and how it describes itself.
 */
public class ExtensionFileFilterTest {

	@Test
	public void acceptsItsExtensionsIgnoringCaseAndDirectories() {
		ExtensionFileFilter filter = new ExtensionFileFilter();
		filter.addExtension("amf");
		filter.addExtension("amf3");
		filter.setDescription("AMF Dumps");

		// Case is ignored, and only the last extension counts.
		assertTrue(filter.accept(new File("dump.AMF3")));
		assertFalse(filter.accept(new File("dump.amf.txt")));
		// A name with no dot has no extension.
		assertFalse(filter.accept(new File("amf")));
		// Directories are always accepted so the chooser can browse them.
		assertTrue(filter.accept(new File(System.getProperty("java.io.tmpdir"))));
		// Extensions are listed in the order they were added.
		assertEquals("AMF Dumps (*.amf, *.amf3)", filter.getDescription());

		ExtensionFileFilter all = new ExtensionFileFilter("chls", "All Available");
		all.addExtensions(filter.getExtensions());
		all.setExtensionListInDescription(false);
		assertTrue(all.accept(new File("s.chls")) && all.accept(new File("s.amf")));
		assertEquals("All Available", all.getDescription());
		// The extension given to the constructor.
		assertEquals("chls", all.getExtension());
	}
}
