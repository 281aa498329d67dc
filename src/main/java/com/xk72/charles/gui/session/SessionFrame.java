/*
 * Concrete session window that routes navigator selections to one of four view panels: a
 * transaction view, an editable-transaction view, a path view, and a summary list for multi-node
 * selections. init builds the panels and hooks orientation changes before calling the superclass
 * init. Each view method loads its panel first and then makes it the current one. Clearing,
 * look-and-feel updates and find results are also forwarded to the panels.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.find.FindCriteria;
import com.xk72.charles.gui.session.cache.NodeSelectionListener;
import com.xk72.charles.gui.transaction.frames.EditableTransactionFrame;
import com.xk72.charles.gui.transaction.frames.ListViewFrame;
import com.xk72.charles.gui.transaction.frames.PathFrame;
import com.xk72.charles.gui.transaction.frames.TransactionViewFrame;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Frame for displaying a single Session and associated transactions
 */
public class SessionFrame extends AbstractSessionFrame implements NodeSelectionListener {
    /**
     * Shared by every SessionFrame; each frame built from a session alone takes the next number,
     * so the first two are titled "Session 1" and "Session 2".
     */
    private static int sessionCounter = 1;

    /**
     * Package-private so that OrientationChangeListener can reach it.
     */
    TransactionViewFrame transactionViewPanel;
    private EditableTransactionFrame editableTransactionViewPanel;
    private PathFrame pathViewPanel;
    private ListViewFrame summaryViewPanel;

    public SessionFrame(Session session, File persistenceLocation) {
        super(session, persistenceLocation);
    }

    public SessionFrame(Session session) {
        super(session, "Session " + sessionCounter++);
    }

    protected void init() {
        transactionViewPanel = new TransactionViewFrame(this);
        editableTransactionViewPanel = new EditableTransactionFrame(this);
        pathViewPanel = new PathFrame(this);
        summaryViewPanel = new ListViewFrame(this);

        addPropertyChangeListener("orientation", new OrientationChangeListener(this));
        // Applies the current orientation once at startup, because the listener added above only
        // fires on later changes.
        transactionViewPanel.applyViewMode(getOrientation());

        super.init();
    }

    private void viewTransaction(Transaction transaction) {
        transactionViewPanel.view(transaction);
        // Loading the panel before switching means it already holds the new transaction when it
        // becomes current.
        setCurrentViewPanel(transactionViewPanel);
    }

    private void viewEditableTransaction(EditableTransaction et) {
        editableTransactionViewPanel.view(et);
        setCurrentViewPanel(editableTransactionViewPanel);
    }

    private void viewPath(Path path) {
        pathViewPanel.view(path);
        setCurrentViewPanel(pathViewPanel);
    }

    private void viewSummary(List selection) {
        // The selection list is converted to an array by toModelNodeArray, the same static helper
        // that ValidateTransactionAction uses.
        summaryViewPanel.view(toModelNodeArray(selection));
        setCurrentViewPanel(summaryViewPanel);
    }

    /**
     * Dispatches on the node's runtime type; a node of any other type leaves the current view
     * unchanged.
     */
    protected void viewModelNode(ModelNode node) {
        if (node instanceof Transaction) {
            viewTransaction((Transaction) node);
        } else if (node instanceof EditableTransaction) {
            viewEditableTransaction((EditableTransaction) node);
        } else if (node instanceof Path) {
            viewPath((Path) node);
        }
    }

    /**
     * Any selection other than a single node, including an empty list, is shown as a summary list.
     */
    protected void viewModelNodes(List selection) {
        viewSummary(selection);
    }

    public void select(FindCriteria criteria) {
        super.select(criteria);
        // The frame's own find handling runs first, and then the transaction view shows the
        // matching result.
        transactionViewPanel.showFindResult(criteria);
    }

    protected void clearViewer() {
        transactionViewPanel.clear();
        editableTransactionViewPanel.clear();
        pathViewPanel.clear();
        summaryViewPanel.clear();
        // Each panel is cleared before the superclass clears the shared viewer.
        super.clearViewer();
    }

    /**
     * The null checks cover calls that arrive before init has created the panels. Panels that are
     * not currently shown are refreshed too, so switching to them later shows the new look and
     * feel.
     */
    public void updateUI() {
        super.updateUI();
        if (transactionViewPanel != null) SwingUtilities.updateComponentTreeUI(transactionViewPanel.getComponent());
        if (editableTransactionViewPanel != null)
            SwingUtilities.updateComponentTreeUI(editableTransactionViewPanel.getComponent());
        if (pathViewPanel != null) SwingUtilities.updateComponentTreeUI(pathViewPanel.getComponent());
        if (summaryViewPanel != null) SwingUtilities.updateComponentTreeUI(summaryViewPanel.getComponent());
    }
}
