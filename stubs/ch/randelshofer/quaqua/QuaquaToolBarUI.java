/*
 * Stand-in for ch.randelshofer.quaqua.QuaquaToolBarUI of the Quaqua macOS look and feel, which no
 * package registry serves. It is the plain Swing tool bar UI.
 */
package ch.randelshofer.quaqua;

import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * Tool bar UI; subclasses change the borders it gives to buttons.
 */
public class QuaquaToolBarUI extends BasicToolBarUI {
}
