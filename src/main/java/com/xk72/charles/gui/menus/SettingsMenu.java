package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.settings.ACLSettingsPanel;
import com.xk72.charles.gui.settings.ExternalProxySettingsPanel;
import com.xk72.charles.gui.settings.PromptsSettingsPanel;
import com.xk72.charles.gui.settings.ProxySettingsPanel;
import com.xk72.charles.gui.settings.RecordingSettingsPanel;
import com.xk72.charles.gui.settings.RemoteControlSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.gui.settings.StartupSettingsPanel;
import com.xk72.charles.gui.settings.ThrottleSettingsPanel;
import com.xk72.charles.gui.settings.UISettingsPanel;
import com.xk72.charles.gui.settings.ViewersSettingsPanel;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

/**
 * The toolbar's settings menu: each item opens a settings dialog, built when chosen so that it
 * shows the current settings.
 */
public class SettingsMenu extends JPopupMenu {
	private final Frame frame;

	public SettingsMenu(Frame frame) {
		this.frame = frame;

		add(new AbstractAction("Preferences...") {
			public void actionPerformed(ActionEvent e) {
				show("Preferences", new SettingsPanel[] { new UISettingsPanel(), new ViewersSettingsPanel(), new StartupSettingsPanel(), new PromptsSettingsPanel() });
			}
		});
		addSeparator();
		add(new AbstractAction("Recording Settings...") {
			public void actionPerformed(ActionEvent e) {
				show("Recording Settings", new SettingsPanel[] { new RecordingSettingsPanel() });
			}
		});
		add(new AbstractAction("Proxy Settings...") {
			public void actionPerformed(ActionEvent e) {
				show("Proxy Settings", new ProxySettingsPanel().getPanels());
			}
		});
		add(new AbstractAction("Throttle Settings...") {
			public void actionPerformed(ActionEvent e) {
				show("Throttle Settings", new SettingsPanel[] { new ThrottleSettingsPanel() });
			}
		});
		add(new AbstractAction("Access Control Settings...") {
			public void actionPerformed(ActionEvent e) {
				show("Access Control Settings", new SettingsPanel[] { new ACLSettingsPanel() });
			}
		});
		add(new AbstractAction("External Proxy Settings...") {
			public void actionPerformed(ActionEvent e) {
				show("External Proxy Settings", new SettingsPanel[] { new ExternalProxySettingsPanel() });
			}
		});
		add(new AbstractAction("Web Interface Settings...") {
			public void actionPerformed(ActionEvent e) {
				show("Web Interface Settings", new SettingsPanel[] { new RemoteControlSettingsPanel() });
			}
		});
	}

	private void show(String title, SettingsPanel[] panels) {
		new SettingsDialog(frame, title, panels).setVisible(true);
	}
}
