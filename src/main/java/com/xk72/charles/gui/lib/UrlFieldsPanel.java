/*
 * Shows a URL as separate protocol, host, port and optional path fields, converting between those
 * fields and a single URL string through LocationPatterns. setUrl splits a string into the fields,
 * and getUrl joins the current field values back into one string.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.xk72.charles.lib.LocationPatterns;

import net.miginfocom.swing.MigLayout;

/**
 * A utility class for allowing the user to specify a URL in discrete fields or passing
 * in a URL, which is then broken up into fields. 
 */
public class UrlFieldsPanel {
	private JPanel panel;
	private JComboBox protocolBox;
	private JTextField hostField;
	private JTextField portField;
	private JTextField pathField;

	public UrlFieldsPanel() {
		this(null);
	}

	public UrlFieldsPanel(String title) {
		this(title, true);
	}

	public UrlFieldsPanel(String title, boolean includePath) {
		// Without a title the panel has zero insets ("wrap,fill,ins 0"); with a title it keeps
		// default insets and gets a titled border.
		String layoutConstraints = "wrap,fill" + (title == null ? ",ins 0" : "");
		// Two columns plus "wrap" put each label and its field on one row.
		panel = new JPanel(new MigLayout(layoutConstraints, "[label][fill,grow]"));
		// Called from the constructor before any field exists, so an override runs before a
		// subclass's own field initializers and sees every field here as null.
		configurePanel(panel);

		protocolBox = new JComboBox();
		hostField = new JTextField(20);
		portField = new JTextField(6);

		if (includePath) {
			pathField = new JTextField(20);
		}

		protocolBox.setEditable(true);
		// A null first item gives a blank protocol choice, and the editable box lets other
		// protocols be typed.
		protocolBox.addItem(null);
		protocolBox.addItem("http");
		protocolBox.addItem("https");

		panel.add(new JLabel("Protocol:"), "label");
		panel.add(protocolBox, "grow 0");
		panel.add(new JLabel("Host:"), "label");
		panel.add(hostField);
		panel.add(new JLabel("Port:"), "label");
		panel.add(portField, "grow 0");

		if (includePath) {
			panel.add(new JLabel("Path:"), "label");
			panel.add(pathField);
		}

		if (title != null) {
			panel.setBorder(LayoutFactory.createTitledBorder(title));
		}
	}

	protected void configurePanel(JPanel panel2) {
	}

	public final JPanel getPanel() {
		return panel;
	}

	public final void setUrl(String url) {
		// A null URL is parsed as an empty string.
		if (url == null) {
			url = "";
		}

		protocolBox.setSelectedItem(LocationPatterns.getProtocol(url));
		hostField.setText(LocationPatterns.getHost(url, true));
		portField.setText(LocationPatterns.getPort(url, true));
		// Without a path field the URL's path is ignored.
		if (pathField != null) {
			pathField.setText(LocationPatterns.getPath(url, true));
		}
	}

	public final String getUrl() {
		// The selected item is cast to String; a panel built without a path field passes a null
		// path.
		return LocationPatterns.buildUrl((String)protocolBox.getSelectedItem(), hostField.getText(), portField.getText(), pathField != null ? pathField.getText() : null);
	}
}
