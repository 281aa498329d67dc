package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.JOptionPane;

/**
 * Guards closing of a savable panel: offers to save unsaved changes, and any cancel or failed
 * save keeps the panel open.
 */
final class PanelVetoListener implements VetoableChangeListener {
	private SavableJPanel panel;

	PanelVetoListener(SavableJPanel panel) {
		this.panel = panel;
	}

	public final void vetoableChange(PropertyChangeEvent event) throws PropertyVetoException {
		// Only a change to closed is guarded; reopening and other properties pass.
		if (event.getPropertyName().equals("closed") && Boolean.TRUE.equals(event.getNewValue())) {
			if (panel.isDirty() && panel.isPromptToSave()) {
				String[] options = new String[] { "Save", "Don't Save", "Cancel" };

				int option = JOptionPane.showOptionDialog(panel, "There are unsaved changes to \"" + panel.getTitle() + "\". Do you wish to save changes?", "Unsaved Changes",
				    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);

				if (option == JOptionPane.YES_OPTION) {
					if (!panel.save(false)) {
						throw new PropertyVetoException("Cancelled", event);
					}
				} else if (option != JOptionPane.NO_OPTION) {
					throw new PropertyVetoException("Cancelled", event);
				}
			}

			// Reached after saving, after declining to save, or with nothing to save; the panel
			// itself can still refuse to close.
			if (!panel.close()) {
				throw new PropertyVetoException("Cancelled", event);
			}
		}
	}
}
