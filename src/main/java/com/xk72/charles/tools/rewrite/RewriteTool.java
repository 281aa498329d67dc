/*
 * Provides the Rewrite tool, which gives the shared filter-tool base a settings-panel action, a
 * Shift+menu-W shortcut, a RewriteConfiguration and a RewriteFilter, and loads and saves arrays of
 * RewriteSet as java.beans XML. Reading first streams the file through checkSets and decodes it
 * with XMLDecoder only if that pass throws nothing; writing encodes the array with XMLEncoder. The
 * access methods at the end forward to these static helpers.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.lib.FileChooserFactory;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.AbstractFilterTool;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.charles.tools.lib.ToolSettingsPanelAction;
import com.xk72.lib.ElementHandler;
import com.xk72.lib.XmlParser;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RewriteTool extends AbstractFilterTool {
	/**
	 * Element names that checkSets accepts; any other tag name rejects the whole file.
	 */
	private static final List SET_ELEMENTS = Arrays.asList(new String[] { "java", "object", "void", "array", "null", "string",
			"char", "byte", "short", "int", "long", "float", "double", "boolean" });
	/**
	 * The only values a class attribute may hold, so an element naming any other class, such as
	 * java.io.File, makes the check fail.
	 */
	private static final List SET_CLASSES = Arrays.asList(new String[] { "java.beans.XMLDecoder", "com.xk72.charles.tools.rewrite.RewriteSet",
			"com.xk72.charles.tools.rewrite.RewriteRule", "com.xk72.charles.config.LocationPatternConfiguration",
			"com.xk72.charles.config.LocationPattern" });

	public RewriteTool() {
		super(CharlesContext.getInstance().getBundle().getString("tools.Rewrite.name"));
	}
	
	private static JFileChooser createSetFileChooser() {
		JFileChooser jfc = FileChooserFactory.create();
		ExtensionFileFilter xmlFilter = new ExtensionFileFilter();
		xmlFilter.addExtension("xml");
		xmlFilter.setDescription("Rewrite Set XML Files");
		jfc.addChoosableFileFilter(xmlFilter);
		return jfc;
	}
	
	/**
	 * A set file is decoded only when it holds no other elements, classes or method calls than the
	 * files written by writeSets, so decoding it runs nothing but the sets' own setters.
	 */
	private static void checkSets(File file) throws Exception {
		new XmlParser(new ElementHandler() {
			public void startElement(String name, Attributes attributes) throws SAXException {
				String type = attributes.getValue("class");
				String method = attributes.getValue("method");
				// Also rejects any field attribute, a property named class, and any method call
				// other than add, so <void method="add"> passes while <object
				// class="java.lang.String" method="valueOf"> fails on both its class and its
				// method.
				if (!SET_ELEMENTS.contains(name) || attributes.getValue("field") != null || "class".equals(attributes.getValue("property"))
						|| (method != null && !method.equals("add")) || (type != null && !SET_CLASSES.contains(type))) {
					throw new SAXException("Not a rewrite set file: <" + name + "> " + (type != null ? type : ""));
				}
			}

			public void endElement(String name, String text) {
			}
		}).parse(new InputSource(file.toURI().toString()));
	}

	static RewriteSet[] readSets(File file) {
		RewriteSet[] sets;
		try {
			// Runs before decoding so that a rejected file never reaches XMLDecoder; the
			// SAXException it throws is handled by the catch below.
			checkSets(file);
			XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)));
			sets = (RewriteSet[])d.readObject();
			d.close();
		} catch(Exception e) {
			System.err.println(e);
			sets = null;
		}
		return sets;
	}
	
	static boolean writeSets(RewriteSet[] sets, File file) {
		try {
			// FileOutputStream creates the file or truncates an existing one; any exception makes
			// the method return false.
			XMLEncoder e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file)));
			e.writeObject(sets);
			e.close();
		} catch(Exception e) {
			System.err.println(e);
			return false;
		}
		return true;
	}
	
	@Override
	public Action getAction() {
		// Built once and kept in the inherited action field, so later calls return the same
		// instance.
		if(action == null) {
			action = new ToolSettingsPanelAction(this, true);
		}
		return action;
	}
	
	@Override
	public KeyStroke getAccelerator() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | KeyEvent.SHIFT_MASK); 
	}
	
	@Override
	public SettingsPanel getSettingsPanel() {
		return new RewriteTool$MySettingsPanel(this, getName());
	}

	@Override
	public boolean hasSettingsPanel() {
		return true;
	}
	
	@Override
	protected Configuration newConfiguration() {
		return new RewriteConfiguration();
	}
	
	@Override
	protected CharlesToolFilter newFilter() {
		return new RewriteFilter();
	}
	public static void main(String[] args) {
		// Sets up a test context first, because the constructor reads the tool's name from the
		// context's bundle.
		com.xk72.charles.CharlesContext.testInstance();
		RewriteTool tool = new RewriteTool();
		new SettingsDialog((Frame)null, "Rewrite Headers", tool.getSettingsPanel()).setVisible(true);
	}

	/**
	 * Each of these methods forwards to its static helper and ignores the tool argument.
	 */
	static JFileChooser access$400(RewriteTool tool) {
		return createSetFileChooser();
	}

	static RewriteSet[] access$500(RewriteTool tool, File file) {
		return readSets(file);
	}

	static boolean access$600(RewriteTool tool, RewriteSet[] sets, File file) {
		return writeSets(sets, file);
	}
	
}
