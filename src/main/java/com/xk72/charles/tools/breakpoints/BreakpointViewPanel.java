/*
 * Base editor panel for one pending breakpoint: a tab pane that starts with a general tab, above
 * Cancel, Abort and Execute buttons. Subclasses fill requestCombinedViewer, and for responses
 * responseCombinedViewer, then append their own tabs. doView loads the item's transaction into
 * every viewer. finish and notifyViewReleased refuse to go on while the relevant editor has no
 * content, and clear resets the editors for the next item.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.cache.NodeSelectionListener;
import com.xk72.charles.gui.transaction.TransactionCombinedPanel;
import com.xk72.charles.gui.transaction.frames.ModelViewFrame;
import com.xk72.charles.gui.transaction.general.GeneralModel;
import com.xk72.charles.gui.transaction.general.GeneralPanel;
import com.xk72.charles.model.ModelNode;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public abstract class BreakpointViewPanel extends ModelViewFrame {
    private JPanel contentPanel = new JPanel();
    protected JTabbedPane tabbedPane;
    /**
     * Set by every subclass constructor. responseCombinedViewer stays null in request panels,
     * which is why the methods below check it for null.
     */
    protected TransactionCombinedPanel requestCombinedViewer;
    protected TransactionCombinedPanel responseCombinedViewer;
    private GeneralPanel generalViewer;

    protected BreakpointViewPanel(NodeSelectionListener listener) {
        super(listener);
        this.contentPanel.setLayout(new BorderLayout());
        this.tabbedPane = new JTabbedPane();
        this.generalViewer = new GeneralPanel(new GeneralModel());
        // The general tab is added here, so it comes before any tab a subclass adds after super
        // returns.
        this.tabbedPane.add(this.generalViewer.getComponent(), this.generalViewer.getTitle());
        this.contentPanel.add(this.tabbedPane, "Center");
        JPanel buttonPanel = new JPanel();
        JButton cancelButton = new JButton("Cancel");
        JButton abortButton = new JButton("Abort");
        JButton executeButton = new JButton("Execute");
        buttonPanel.add(cancelButton);
        buttonPanel.add(abortButton);
        buttonPanel.add(executeButton);
        this.contentPanel.add(buttonPanel, "South");
        cancelButton.addActionListener(new CancelAction(this));
        abortButton.addActionListener(new AbortAction(this));
        executeButton.addActionListener(new ExecuteAction(this));
        executeButton.setDefaultCapable(true);
    }

    /**
     * Only BreakpointItem values can be shown, and doView relies on this when it casts without a
     * check.
     */
    public boolean accept(Object o) {
        boolean accepted;
        if (o instanceof BreakpointItem) {
            accepted = true;
        } else {
            accepted = false;
        }

        return accepted;
    }

    /**
     * Marks the viewed item completed and wakes the proxy thread blocked in
     * BreakpointsFilter.waitUntilReleased. Type 1 items need content in the request editor, and
     * all other types need it in the response editor; otherwise nothing happens and the thread
     * keeps waiting.
     */
    private void notifyViewReleased() {
        BreakpointItem item;
        if ((item = (BreakpointItem) this.getCurrentView()) != null) {
            if (item.getType() == 1) {
                if (!this.requestCombinedViewer.hasContent()) {
                    return;
                }
            } else if (!this.responseCombinedViewer.hasContent()) {
                return;
            }

            // notifyAll must be called while holding the item's monitor, which is the same lock
            // the waiting thread uses.
            synchronized (item) {
                item.setCompleted(true);
                item.notifyAll();
            }
        }

    }

    protected void addViewMenuItems(SwitchingMenu viewMenu) {
    }

    protected void doView(Object o) {
        BreakpointItem item;
        ModelNode[] node;
        (node = new ModelNode[1])[0] = (item = (BreakpointItem) o).getTransaction();
        this.generalViewer.setNodes(node);
        this.requestCombinedViewer.setNodes(node);
        if (this.responseCombinedViewer != null) {
            this.responseCombinedViewer.setNodes(node);
        }

    }

    public Component getComponent() {
        return this.contentPanel;
    }

    /**
     * A false result stops BreakpointsFrame.setCurrentViewPanel from switching away. The request
     * editor must have content, and so must the response editor when this panel has one.
     */
    public boolean finish() {
        if (!super.finish()) {
            return false;
        } else if (!this.requestCombinedViewer.hasContent()) {
            return false;
        } else {
            return this.responseCombinedViewer == null || this.responseCombinedViewer.hasContent();
        }
    }

    public void clear() {
        super.clear();
        this.requestCombinedViewer.reset();
        if (this.responseCombinedViewer != null) {
            this.responseCombinedViewer.reset();
        }

    }
}
