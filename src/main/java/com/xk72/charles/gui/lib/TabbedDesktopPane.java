package com.xk72.charles.gui.lib;

import java.awt.BorderLayout;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

/**
 * The main window's desktop: the open frames, one filling the pane or several as tabs. Closing a
 * frame asks it first, so it can offer to save or refuse.
 */
public class TabbedDesktopPane extends JPanel {
	private final FrameTabPanel tabPanel;

	public TabbedDesktopPane() {
		super(new BorderLayout());
		tabPanel = new FrameTabPanel(SwingConstants.TOP);
		add(tabPanel.getComponent(), BorderLayout.CENTER);
	}

	public void addFrame(InternalFrameBase frame) {
		tabPanel.addFrame(frame);
	}

	public void removeFrame(InternalFrameBase frame) {
		tabPanel.removeFrame(frame);
	}

	public void selectFrame(InternalFrameBase frame) {
		tabPanel.selectFrame(frame);
	}

	/**
	 * The frames in the order they were added.
	 */
	public List getFrames() {
		return tabPanel.getFrames();
	}

	/**
	 * The frame shown now, or null when the desktop is empty.
	 */
	public Object getActiveFrame() {
		return tabPanel.getSelectedComponent();
	}

	public void addChangeListener(ChangeListener listener) {
		tabPanel.addChangeListener(listener);
	}

	/**
	 * Closes the frame unless it vetoes; a closed frame leaves the desktop. Returns whether it
	 * closed.
	 */
	public boolean closeFrame(InternalFrameBase frame) {
		try {
			// Closing fires a vetoable change, so a frame's listener can offer to save or refuse;
			// a veto leaves the frame open and on the desktop.
			frame.setClosed(true);
		} catch (PropertyVetoException e) {
			return false;
		}
		// The frame may already have left the desktop while it closed.
		if (tabPanel.getFrames().contains(frame)) {
			tabPanel.removeFrame(frame);
		}
		return true;
	}

	public void closeOthers(InternalFrameBase keepFrame) {
		// Iterates over a copy, because closeFrame removes frames from the list during the loop.
		for (Iterator it = new ArrayList(tabPanel.getFrames()).iterator(); it.hasNext();) {
			InternalFrameBase frame = (InternalFrameBase) it.next();
			// Compared by identity; frames that veto stay open.
			if (frame != keepFrame) {
				closeFrame(frame);
			}
		}
	}

	public void closeAll() {
		for (Iterator it = new ArrayList(tabPanel.getFrames()).iterator(); it.hasNext();) {
			// Iterates over a copy, because closeFrame removes frames; any frame that vetoes
			// stays.
			closeFrame((InternalFrameBase) it.next());
		}
	}

	/**
	 * The tab strip of the desktop: tabs scroll rather than wrap when there are many.
	 */
	public static class MyJTabbedPane extends JTabbedPane {
		public MyJTabbedPane(int placement) {
			// With many frames, the tabs stay in one scrolling row.
			super(placement, JTabbedPane.SCROLL_TAB_LAYOUT);
		}
	}
}
