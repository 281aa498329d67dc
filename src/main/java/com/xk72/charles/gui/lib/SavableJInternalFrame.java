/*
 * Base for a closable, resizable, maximizable and iconifiable internal frame whose content is
 * saved to a file. Subclasses supply saveToFile and can override the file approval, close and
 * prompt methods. save picks the target, either the current file or one chosen through a lazily
 * created chooser, and only after saveToFile succeeds does it clear the dirty flag and record the
 * file. switchActions points the registry's shared save, save-as and close actions at this frame's
 * own actions.
 */
package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.io.File;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

import com.xk72.charles.gui.ActionRegistry;

public abstract class SavableJInternalFrame extends JInternalFrame implements InternalFrameBase, ActionSwitcher {
	/**
	 * Counts every frame constructed and sets each new frame's cascade offset; it is never
	 * decremented.
	 */
	private static int openCount;

	private static int cascadeStepX = 10;
	private static int cascadeStepY = 5;

	private boolean dirty;
	private Action saveAction;
	private Action closeAction;
	private File file;
	private Action saveAsAction;
	private JFileChooser fileChooser;

	public SavableJInternalFrame(String title, File file) {
		super(title, true, true, true, true);

		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		// Close attempts pass through a vetoable-change listener holding this frame.
		addVetoableChangeListener(new UnsavedChangesVetoListener(this));

		// cascade the frame
		setLocation(openCount * cascadeStepX, openCount * cascadeStepY);
		// The location above used the count before this increment, so the first frame sits at
		// (0,0) and the fourth at (30,15).
		openCount++;

		setFile(file);
	}

	/**
	 * A registry action is redirected only when this frame has a non-null action for it; otherwise
	 * that action keeps its earlier delegate.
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
	protected boolean save(boolean as) {
		File f = null;
		// The chooser appears when no file is known yet or a save-as is requested; otherwise the
		// current file is reused without asking.
		if ((getFile() == null) || as) {
			JFileChooser fileChooser = fileChooser();
			int answer;
			// Loops while the user approves a selection that, after approveFile, names an existing
			// file; a new name leaves the loop with f set, and a cancel leaves f null, so nothing
			// is saved.
			while (((answer = fileChooser.showSaveDialog(this)) == JFileChooser.APPROVE_OPTION) && ((f = fileChooser.getSelectedFile()) != null) && (f = approveFile(f)).exists()) {
				// The option dialog returns the index of the pressed button, so "Replace" at index
				// 0 equals YES_OPTION; closing the dialog returns -1.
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
			// The file is recorded only after saveToFile reports success, so a failed save-as
			// keeps the previous file and the dirty state.
			if ((f != null) && saveToFile(f)) {
				setDirty(false);
				setFile(f);

				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			// Any exception from saveToFile is printed and shown to the user, and counts as a
			// failed save.
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, ex, "Save Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Applied to each chosen file before the existence check; the returned file is the one checked
	 * and saved, so it must not be null.
	 */
	protected File approveFile(File f) {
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

	protected abstract boolean saveToFile(File file);

	protected JFileChooser fileChooser() {
		// Kept after first use, so later saves reopen the same chooser.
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

	public Component getComponent() {
		return this;
	}
}
