/*
 * Window that lists pending breakpoints and shows an editor for the selected one. Items arrive
 * through addBreakpoint into a BreakpointQueue, which a navigator shows on the left. The frame
 * listens to each item, drops it on any change, and closes itself once the queue is empty.
 * showBreakpoint picks the panel for the right side: a transaction view for completed items,
 * otherwise the request or response edit panel. That panel is swapped in through
 * setCurrentViewPanel, so the outgoing panel can refuse.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.find.FindCriteria;
import com.xk72.charles.gui.lib.MemoryJSplitPane;
import com.xk72.charles.gui.lib.SavableJPanel;
import com.xk72.charles.gui.navigator.NavigatorPanel;
import com.xk72.charles.gui.session.cache.NodeSelectionListener;
import com.xk72.charles.gui.transaction.frames.ModelViewFrame;
import com.xk72.charles.gui.transaction.frames.TransactionViewFrame;
import com.xk72.charles.model.ModelNode;

import java.awt.BorderLayout;
import java.beans.PropertyVetoException;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BreakpointsFrame extends SavableJPanel implements NodeSelectionListener, ChangeListener {
    private static final String DIVIDER_LOCATION_KEY = "BreakpointsFrame.DIVIDER_LOCATON";
    /**
     * Built once in the constructor and reused for every item of their type; showBreakpoint loads
     * each item into them with view.
     */
    BreakpointViewPanel requestBreakpointViewPanel;
    BreakpointViewPanel responseBreakpointViewPanel;
    TransactionViewFrame transactionViewFrame;
    private JSplitPane splitPane;
    private JPanel rightPanel;
    /**
     * Holds the items not yet removed; when it becomes empty the frame closes.
     */
    BreakpointQueue builder;
    private ModelViewFrame currentViewPanel;
    NavigatorPanel sequenceNav;

    public BreakpointsFrame() {
        super("Breakpoints");
        BreakpointsFrame frame = this;
        this.requestBreakpointViewPanel = new RequestBreakpointViewPanel(frame);
        frame.responseBreakpointViewPanel = new ResponseBreakpointViewPanel(frame);
        frame.transactionViewFrame = new TransactionViewFrame(frame);
        // Orientation 1 is JSplitPane.HORIZONTAL_SPLIT; the key and 250 are passed on to
        // MemoryJSplitPane.
        frame.splitPane = new MemoryJSplitPane(1, "BreakpointsFrame.DIVIDER_LOCATON", 250);
        frame.add(frame.splitPane, "Center");
        frame.builder = new BreakpointQueue();
        frame.sequenceNav = new BreakpointNavigator(frame.builder);
        frame.sequenceNav.addNavigatorListener(new BreakpointSelectionListener(frame));
        JScrollPane pane = new JScrollPane(frame.sequenceNav.getComponent());
        // The scrolled navigator is added first, so it takes the left side and rightPanel the
        // right.
        frame.splitPane.add(pane);
        frame.rightPanel = new JPanel();
        frame.rightPanel.setLayout(new BorderLayout());
        frame.splitPane.add(frame.rightPanel);
        frame.splitPane.validate();
    }

    private void initComponents() {
        this.requestBreakpointViewPanel = new RequestBreakpointViewPanel(this);
        this.responseBreakpointViewPanel = new ResponseBreakpointViewPanel(this);
        this.transactionViewFrame = new TransactionViewFrame(this);
        this.splitPane = new MemoryJSplitPane(1, "BreakpointsFrame.DIVIDER_LOCATON", 250);
        this.add(this.splitPane, "Center");
        this.builder = new BreakpointQueue();
        this.sequenceNav = new BreakpointNavigator(this.builder);
        this.sequenceNav.addNavigatorListener(new BreakpointSelectionListener(this));
        JScrollPane pane = new JScrollPane(this.sequenceNav.getComponent());
        this.splitPane.add(pane);
        this.rightPanel = new JPanel();
        this.rightPanel.setLayout(new BorderLayout());
        this.splitPane.add(this.rightPanel);
        this.splitPane.validate();
    }

    protected boolean saveToFile(File file) {
        // Saving and node selection are refused with UnsupportedOperationException.
        throw new UnsupportedOperationException("BreakpointsFrame does not support saving");
    }

    public boolean select(ModelNode modelNode) {
        throw new UnsupportedOperationException("BreakpointsFrame does not support select node");
    }

    public void select(FindCriteria findCriteria) {
        throw new UnsupportedOperationException("BreakpointsFrame does not support select node");
    }

    /**
     * Synchronized on the frame, so queue changes and listener registration don't interleave with
     * removeBreakpoint. The item goes to the navigator only when it is the sole entry after
     * adding, that is, when the queue was empty before.
     */
    public synchronized void addBreakpoint(BreakpointItem newBreakpoint) {
        this.builder.add(newBreakpoint);
        newBreakpoint.addChangeListener(this);
        if (this.builder.size() == 1) {
            this.sequenceNav.addItem(newBreakpoint);
        }
    }

    /**
     * Any change event from an item removes it through stateChanged. When the queue becomes empty
     * the frame asks to close, and a PropertyVetoException is swallowed.
     */
    public synchronized void removeBreakpoint(BreakpointItem oldBreakpoint) {
        this.builder.remove(oldBreakpoint);
        oldBreakpoint.removeChangeListener(this);
        if (this.builder.isEmpty()) {
            try {
                this.setClosed(true);
            } catch (PropertyVetoException e) {
                // ignore Exception
            }

        }
    }

    public void stateChanged(ChangeEvent e) {
        // The source is cast to BreakpointItem; addBreakpoint registers this frame on each item it
        // queues.
        this.removeBreakpoint((BreakpointItem) e.getSource());
    }

    void showBreakpoint(BreakpointItem item) {
        // Completed items get the plain transaction view. Pending type 1 items get the request
        // editor, and all others the response editor.
        if (item.isCompleted()) {
            this.transactionViewFrame.view(item.getTransaction());
            this.setCurrentViewPanel(this.transactionViewFrame);
        } else if (item.getType() == 1) {
            this.requestBreakpointViewPanel.view(item);
            this.setCurrentViewPanel(this.requestBreakpointViewPanel);
        } else {
            this.responseBreakpointViewPanel.view(item);
            this.setCurrentViewPanel(this.responseBreakpointViewPanel);
        }

    }

    /**
     * Empties the right side and resets both edit panels. currentViewPanel becomes null, so the
     * next setCurrentViewPanel calls no finish.
     */
    public void clear() {
        BreakpointsFrame frame = this;
        frame.rightPanel.removeAll();
        frame.rightPanel.validate();
        frame.rightPanel.repaint();
        frame.requestBreakpointViewPanel.clear();
        frame.responseBreakpointViewPanel.clear();
        frame.currentViewPanel = null;
    }

    private void resetView() {
        this.rightPanel.removeAll();
        this.rightPanel.validate();
        this.rightPanel.repaint();
        this.requestBreakpointViewPanel.clear();
        this.responseBreakpointViewPanel.clear();
        this.currentViewPanel = null;
    }

    public ModelViewFrame getCurrentViewPanel() {
        return this.currentViewPanel;
    }

    /**
     * The previous panel's finish() runs before the swap. If it returns false, the previous panel
     * stays the current one and the right panel keeps showing it.
     */
    public void setCurrentViewPanel(ModelViewFrame viewPanel) {
        ModelViewFrame previousPanel;
        // Asking for the panel already shown does nothing.
        if ((previousPanel = this.currentViewPanel) != viewPanel) {
            if (previousPanel != null && !previousPanel.finish()) {
                return;
            }
            this.currentViewPanel = viewPanel;

            this.rightPanel.removeAll();
            this.rightPanel.add(viewPanel.getComponent(), "Center");
            this.rightPanel.validate();
            this.rightPanel.repaint();
        }

    }
}
