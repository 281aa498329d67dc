/*
 * Splits a transaction view vertically into two ViewerTabs, each with its own viewer list, and
 * remembers the divider under a key the subclass supplies. setNodes records the transaction and
 * sends it, with the subclass index, to both tab sets. find, reset and hasContent fan out to them.
 * The lower tabs' viewers get a popup handler that asks the subclass for a context menu on this
 * transaction.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.find.FindCriteria;
import com.xk72.charles.gui.lib.MemoryJSplitPane;
import com.xk72.charles.gui.session.popups.TransactionPopupMenu;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionSource;

import java.awt.Component;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JSplitPane;

public abstract class TransactionSplitPane implements SearchableTransactionView {
    private JSplitPane splitPane;
    private ViewerTabs firstTabs;
    private ViewerTabs secondTabs;
    Transaction transaction;

    public TransactionSplitPane(List firstViewers, List secondViewers) {

        // getDividerKey is abstract and is called during construction, before subclass fields are
        // set. Both subclasses shown return a static constant.
        this.splitPane = new MemoryJSplitPane(JSplitPane.VERTICAL_SPLIT, getDividerKey(), 100);
        this.splitPane.putClientProperty("myClientProperty", this);
        this.firstTabs = new ViewerTabs(firstViewers);
        this.secondTabs = new ViewerTabs(secondViewers);
        this.splitPane.add(firstTabs.getComponent());
        this.splitPane.add(secondTabs.getComponent());

        PopupHandler popupHandler = new PopupHandler(this);
        // Only the lower tabs' viewers receive the popup handler.
        this.secondTabs.addMouseListener(popupHandler);
    }

    public final Component getComponent() {
        return this.splitPane;
    }

    public final void setNodes(ModelNode[] nodes) {
        // Only the first node is shown, or the transaction of a source; the subclass index tells the
        // viewers which side is being shown.
        setTransaction(nodes[0] instanceof TransactionSource ? ((TransactionSource) nodes[0]).getSource()
                : (Transaction) nodes[0], getIndex());
    }

    protected abstract int getIndex();

    private void setTransaction(Transaction transaction, int index) {
        // The transaction is stored before displaying so the popup handler sees the one now shown.
        this.transaction = transaction;
        this.firstTabs.display(transaction, index);
        this.secondTabs.display(transaction, index);
    }

    public final void find(FindCriteria criteria) {
        // scopes 1 and 4 are searched in the upper tabs, everything else in the lower ones
        if (criteria.getType() == 1) {
            this.firstTabs.highlightMatch(criteria);
        } else if (criteria.getType() == 4) {
            this.firstTabs.highlightMatch(criteria);
        } else {
            this.secondTabs.highlightMatch(criteria);
        }
    }

    /**
     * Each tab set clears only if its current viewer, if it has one, is searchable.
     */
    public final void reset() {
        this.firstTabs.clear();
        this.secondTabs.clear();
    }

    private void addMouseListener(MouseListener listener) {
        firstTabs.addMouseListener(listener);
        secondTabs.addMouseListener(listener);
    }

    /**
     * Content here means that each tab set either has a searchable current viewer or has no
     * current viewer.
     */
    public final boolean hasContent() {
        if (!this.firstTabs.isSearchable()) return false;
        if (!this.secondTabs.isSearchable()) return false;
        return true;
    }

    protected abstract TransactionPopupMenu createPopupMenu(Transaction transaction);

    protected abstract String getDividerKey();

    private static int getDefaultIndex() {
        return 0;
    }

    private boolean allReady() {
        if (this.firstTabs.isForced() && this.secondTabs.isForced()) {
            return true;
        }

        return false;
    }

    private void setCombined(boolean combined) {
        firstTabs.setForced(combined);
        secondTabs.setForced(combined);
    }

}
