/*
 * Settings form that edits one row of a RowsModel in a sub-dialog. editRow and newRow load a value
 * into the form with setValue. They then open a SettingsDialog$SubSettingsDialog on this panel,
 * with a FormRowSyncListener given the row index and model.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.settings.SettingsDialog$SubSettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;

import java.awt.Component;

public abstract class AbstractSettingsFormPanel extends SettingsPanel implements ValueEditor {
	private Component parent;

	public AbstractSettingsFormPanel(String string, Component component) {
		super(string);
		parent = component;
	}

	public abstract Object getValue();

	public abstract void setValue(Object object);

	public void editRow(int row, RowsModel model) {
		showSubSettingsDialog(model.getRowAt(row), row, model);
	}

	public void newRow(Object value, RowsModel model) {
		// Index -1 marks a row that isn't in the model yet.
		showSubSettingsDialog(value, -1, model);
	}

	private void showSubSettingsDialog(Object value, int index, RowsModel model) {
		setValue(value);
		SettingsDialog$SubSettingsDialog dialog;
		(dialog = new SettingsDialog$SubSettingsDialog(parent, getTitle(), this)).addChangeListener(new FormRowSyncListener(this, index,
		    model));
		dialog.setVisible(true);
	}
}
