package com.xk72.charles.gui.lib;

import static org.junit.Assert.assertEquals;

import com.xk72.charles.gui.CharlesLookAndFeel;
import com.xk72.charles.gui.Main;

import javax.swing.JTextArea;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The look the user chooses: a sized look sets the font size, a chosen font and size override it,
 * and text areas take the look's text font.
 */
public class ComponentStylerTest {
	private LookAndFeel previous;

	@Before
	public void setUp() {
		previous = UIManager.getLookAndFeel();
	}

	@After
	public void tearDown() throws Exception {
		// Clears the fonts and sizes that style() set before restoring the previous look, so they
		// don't leak into other tests.
		UIManager.getDefaults().clear();
		UIManager.setLookAndFeel(previous);
	}

	@Test
	public void sizedLooksAndChosenFonts() {
		// The fourth size name gives 13-point fonts.
		ComponentStyler.style(Main.fontSizeNames[3], "Default", null);
		assertEquals(CharlesLookAndFeel.class, UIManager.getLookAndFeel().getClass());
		assertEquals(13, ComponentStyler.getFont("Table").getSize());

		// An explicit size overrides the size of the look.
		ComponentStyler.style(Main.fontSizeNames[0], null, new Integer(15));
		assertEquals(15, ComponentStyler.getFont("Tree").getSize());

		ComponentStyler.style(null, "Monospaced", new Integer(12));
		assertEquals("Monospaced", ComponentStyler.getFont("TextArea").getName());

		JTextArea text = new JTextArea();
		// A single component takes the look's TextArea font.
		ComponentStyler.style(text);
		assertEquals(ComponentStyler.getFont("TextArea"), text.getFont());
	}
}
