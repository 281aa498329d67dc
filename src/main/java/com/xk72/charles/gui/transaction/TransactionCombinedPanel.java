/*
 * Combines two lists of transaction viewers into one ViewerTabs set and exposes it as a searchable
 * transaction view. The constructor joins the lists, picks a default tab and attaches one shared
 * popup listener to every viewer. setNodes turns the incoming node into a Transaction and passes
 * it, with the tab index the subclass supplies, to setTransaction. setTransaction displays the
 * transaction and records it, so the subclass's popup menu acts on the transaction shown last.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.find.FindCriteria;
import com.xk72.charles.gui.session.popups.TransactionPopupMenu;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionSource;

import java.awt.Component;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

public abstract class TransactionCombinedPanel implements SearchableTransactionView {
    /**
     * Holds every viewer in first-list-then-second-list order; each tab index used below counts
     * across that combined order.
     */
    private ViewerTabs viewers;
    /**
     * Package-private so TransactionPopupListener can read the transaction last passed to
     * setTransaction; it is null until then.
     */
    Transaction transaction;

    public TransactionCombinedPanel(List firstViewers, List secondViewers) {
        // The default viewer is the first of the second list, else the first of the first list,
        // else none.
        this(firstViewers, secondViewers, !secondViewers.isEmpty() ? (TransactionViewer)secondViewers.get(0) : (!firstViewers.isEmpty() ? (TransactionViewer)firstViewers.get(0) : null));
    }

    public TransactionCombinedPanel(List firstViewers, List secondViewers, TransactionViewer defaultViewer) {
        ArrayList allViewers = new ArrayList(firstViewers.size() + secondViewers.size());
        allViewers.addAll(firstViewers);
        allViewers.addAll(secondViewers);
        this.viewers = new ViewerTabs(allViewers);
        int index;
        if (defaultViewer != null) {
            // Example: with three viewers in the first list and two in the second, the second
            // list's first viewer gets combined index 0 + 3 = 3. A default found in neither list
            // leaves the default index of ViewerTabs unchanged.
            if ((index = firstViewers.indexOf(defaultViewer)) != -1) {
                this.viewers.setDefaultViewerIndex(index);
            } else if ((index = secondViewers.indexOf(defaultViewer)) != -1) {
                this.viewers.setDefaultViewerIndex(index + firstViewers.size());
            }
        }

        // One listener is shared by all viewers, so a popup from any tab targets this same panel.
        TransactionPopupListener popupListener = new TransactionPopupListener(this);
        Iterator iterator = allViewers.iterator();

        while(iterator.hasNext()) {
            TransactionViewer viewer;
            (viewer = (TransactionViewer)iterator.next()).addMouseListener(popupListener);
        }

    }

    protected abstract TransactionPopupMenu createPopupMenu(Transaction transaction);

    private void addMouseListener(MouseListener listener) {
        this.viewers.addMouseListener(listener);
    }

    private boolean isViewable(Transaction transaction, int index) {
        return this.viewers.canView(transaction, index);
    }

    private Integer findIndex(FindCriteria criteria) {
        return this.viewers.findMatch(criteria);
    }

    public final void reset() {
        this.viewers.clear();
    }

    public final void discard() {
        this.viewers.discard();
    }

    public final Component getComponent() {
        JComponent component;
        (component = (JComponent)this.viewers.getComponent()).putClientProperty("myClientProperty", this);
        return component;
    }

    private static int defaultIndex() {
        return 0;
    }

    public final void setNodes(ModelNode[] nodes) {
        // Only the first node is used, and an empty array throws ArrayIndexOutOfBoundsException. A
        // TransactionSource is replaced by the transaction its getSource returns.
        if (nodes[0] instanceof Transaction) {
            this.setTransaction((Transaction)nodes[0], this.getTabIndex());
        } else {
            if (!(nodes[0] instanceof TransactionSource)) {
                throw new IllegalArgumentException("TransactionCombinedPanel received incompatible node: " + nodes[0].getClass().getName());
            }

            this.setTransaction(((TransactionSource)nodes[0]).getSource(), this.getTabIndex());
        }
    }

    protected abstract int getTabIndex();

    public final void setTransaction(Transaction transaction, int index) {
        // Displays first and stores afterwards, so if display throws, the popup still targets the
        // previous transaction.
        this.viewers.display(transaction, index);
        this.transaction = transaction;
    }

    public final void find(FindCriteria criteria) {
        this.viewers.highlightMatch(criteria);
    }

    public final boolean hasContent() {
        // Reports content by whether the tabs are searchable, not by whether a transaction has
        // been set.
        return this.viewers.isSearchable();
    }

    private boolean isReady() {
        return this.viewers.isForced();
    }

    // Always passes true, whatever the argument
    public final void setActive(boolean active) {
        this.viewers.setForced(true);
    }
}
