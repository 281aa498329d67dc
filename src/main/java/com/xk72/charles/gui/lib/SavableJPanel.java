/*
 * Provides a BorderLayout panel whose content is saved to a file. It keeps its own title and its
 * closed and selected state, and publishes changes to them as property events; listeners may veto
 * a close or selection change before the state changes. Saving picks or reuses a file, confirms
 * replacing an existing one, calls the subclass's saveToFile, and on success clears the dirty flag
 * and records the file. switchActions redirects the registry's save, save-as and close actions to
 * this panel's actions.
 */
package com.xk72.charles.gui.lib;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import com.xk72.charles.gui.ActionRegistry;

public abstract class SavableJPanel extends JPanel implements InternalFrameBase, ActionSwitcher {
	private static int instanceCount;

	private boolean dirty;
	private Action saveAction;
	private Action closeAction;
	private File file;
	private Action saveAsAction;
	private JFileChooser fileChooser;
	private String title;
	private boolean closed;
	private boolean selected;

	public SavableJPanel() {
		setLayout(new BorderLayout());

		// Receives vetoable changes, including the "closed" and "selected" changes fired below.
		addVetoableChangeListener(new PanelVetoListener(this));

		instanceCount++;
	}

	public SavableJPanel(String title) {
		this();

		setTitle(title);
	}

	/**
	 * Only non-null actions replace a registry delegate.
	 */
	public void switchActions(ActionRegistry actionRegistry) {
		Action action = getSaveAction();
		if (action != null) {
			actionRegistry.getAction("save").setDelegate(action);
		}

		action = getSaveAsAction();
		if (action != null) {
			actionRegistry.getAction("saveas").setDelegate(action);
		}

		action = getCloseAction();
		if (action != null) {
			actionRegistry.getAction("close").setDelegate(action);
		}
	}

	/**
	 * Return true if the file has successfully saved
	 */
	public boolean save(boolean as) {
		File f = null;
		// A save-as, or a panel with no file yet, goes through the chooser; otherwise the current
		// file is written again.
		if ((getFile() == null) || as) {
			JFileChooser fileChooser = fileChooser();
			int answer;
			// Repeats while an approved selection names an existing file; a cancelled chooser ends
			// the loop with f null.
			while (((answer = fileChooser.showSaveDialog(this)) == JFileChooser.APPROVE_OPTION) && ((f = fileChooser.getSelectedFile()) != null) && (f = approveFile(f)).exists()) {
				// The returned value is the button index, so "Replace" at index 0 matches
				// YES_OPTION.
				answer = JOptionPane.showOptionDialog(this, "A file named \"" + f.getName() + "\" already exists.", "Replace Existing File", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] {
						"Replace", "Cancel" }, "Replace");
				// only "Replace" accepts the existing file
				if (answer == JOptionPane.YES_OPTION) {
					break;
				}
				// the existing file was declined, so a cancelled chooser saves nothing
				f = null;
			}
		} else {
			f = getFile();
		}

		try {
			// Dirty flag and file change only after saveToFile returns true.
			if ((f != null) && saveToFile(f)) {
				setDirty(false);
				setFile(f);

				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			// An IOException or any other exception from saveToFile ends here, and the method
			// returns false.
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, ex, "Save Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Approve the chosen file.
	 */
	protected File approveFile(File f) {
		// The result is checked for existence and then saved, so it must not be null.
		return f;
	}

	/**
	 * Invoked before attempting to close.
	 * 
	 * @return true to allow close, false otherwise
	 */
	protected boolean close() {
		return true;
	}

	protected boolean isPromptToSave() {
		return true;
	}

	/**
	 * May throw IOException; save catches it and reports a failed save.
	 */
	protected abstract boolean saveToFile(File f) throws IOException;

	protected JFileChooser fileChooser() {
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
		}
		return fileChooser;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public Action getSaveAction() {
		return saveAction;
	}

	public void setSaveAction(Action saveAction) {
		this.saveAction = saveAction;
	}

	public Action getCloseAction() {
		return closeAction;
	}

	public void setCloseAction(Action closeAction) {
		this.closeAction = closeAction;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public Action getSaveAsAction() {
		return saveAsAction;
	}

	public void setSaveAsAction(Action saveAsAction) {
		this.saveAsAction = saveAsAction;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		String previousTitle = this.title;
		this.title = title;

		// Listeners get the previous and new title; an equal non-null title fires no event.
		firePropertyChange("title", previousTitle, title);
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * The veto check runs before the field changes: a vetoing listener throws
	 * PropertyVetoException, which leaves closed unchanged and fires no property change.
	 */
	public void setClosed(boolean isClosed) throws PropertyVetoException {
		boolean b = this.closed;

		// An unchanged value produces no vetoable event, because the old and new Boolean values
		// are equal.
		fireVetoableChange("closed", b ? Boolean.TRUE : Boolean.FALSE, isClosed ? Boolean.TRUE : Boolean.FALSE);

		this.closed = isClosed;
		firePropertyChange("closed", b, isClosed);
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Uses the same veto-then-update order as setClosed.
	 */
	public void setSelected(boolean selected) throws PropertyVetoException {
		boolean b = this.selected;

		fireVetoableChange("selected", b ? Boolean.TRUE : Boolean.FALSE, selected ? Boolean.TRUE : Boolean.FALSE);

		this.selected = selected;
		firePropertyChange("selected", b, selected);
	}

	public Component getComponent() {
		return this;
	}
}
