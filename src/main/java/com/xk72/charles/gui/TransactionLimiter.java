/*
 * Caps the number of transactions kept in a session at the recording configuration's
 * maxTransactions, discarding the oldest first. A list ordered by arrival mirrors the session's
 * transactions and is kept current through model descendant events; each addition or limit change
 * starts a TransactionTrimmer thread that removes surplus nodes from the model. A limit of zero or
 * below turns the cap off, and detach drops the configuration listener and stops watching.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelEventListener;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.lib.WeakPropertyListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class TransactionLimiter implements ModelEventListener, PropertyChangeListener {
    /**
     * Oldest first; guarded by its own monitor because the trimmer thread and model events change
     * it concurrently.
     */
    List transactions = new ArrayList();

    /**
     * Zero means no limit and no model listener registered.
     */
    int maxTransactions;
    private Session session;
    private WeakPropertyListener configurationListener;

    public TransactionLimiter(Session session) {
        this.session = session;

        RecordingConfiguration recordingConfiguration = CharlesContext.getInstance().getConfiguration().getRecordingConfiguration();
        setMaxTransactions(recordingConfiguration.getMaxTransactions());
        // The configuration holds this limiter only through a weak wrapper.
        configurationListener = new WeakPropertyListener(this);
        recordingConfiguration.addPropertyChangeListener("maxTransactions", configurationListener);
    }

    public synchronized void detach() {
        RecordingConfiguration recordingConfiguration = CharlesContext.getInstance().getConfiguration().getRecordingConfiguration();
        recordingConfiguration.removePropertyChangeListener("maxTransactions", configurationListener);
        // A zero limit unregisters the model listener and clears the list.
        setMaxTransactions(0);
    }

    synchronized private void setMaxTransactions(int maxTransactions) {
        // Negative values are clamped to zero, the unlimited setting.
        if (maxTransactions < 0) maxTransactions = 0;

        int previousMaxTransactions = this.maxTransactions;
        this.maxTransactions = maxTransactions;

        if (maxTransactions > 0) {
            // start watching for changes
            if (previousMaxTransactions == 0) {
                synchronized (transactions) {
                    transactions.clear();
                }
                synchronized (session) {
                    addTransactionsFrom(session);
                    scheduleTrim();
                    session.addModelDescendantListener(this);
                }
            } else {
                // A changed positive limit only needs a new trim; raising it removes nothing.
                scheduleTrim();
            }
        } else {
            // stop watching for changes
            session.removeModelDescendantListener(this);
            synchronized (transactions) {
                transactions.clear();
            }
        }
    }

    private void scheduleTrim() {
        Thread trimmingThread = new TransactionTrimmer(this);
        trimmingThread.start();
    }

    /**
     * Example: a limit of 100 with 103 entries removes the three oldest. Size is rechecked under
     * the lock because events may shrink the list meanwhile, and the node is removed from the
     * model after the lock is released.
     */
    void trimTransactions() {
        if (maxTransactions > 0) {
            while (transactions.size() > maxTransactions) {
                ModelNode remove;
                synchronized (transactions) {
                    if (transactions.size() <= maxTransactions) break;
                    remove = (ModelNode) transactions.remove(0);
                }
                remove.remove();
            }
        }
    }

    private void addTransaction(Transaction transaction) {
        synchronized (transactions) {
            transactions.add(transaction);
        }
    }

    private void removeTransaction(Transaction transaction) {
        synchronized (transactions) {
            transactions.remove(transaction);
        }
    }

    /**
     * Depth-first walk in child order, locking each container while its children are read; only
     * Transaction nodes are recorded.
     */
    private void addTransactionsFrom(ModelNode modelNode) {
        if (modelNode instanceof Transaction) {
            addTransaction((Transaction) modelNode);
        } else {
            synchronized (modelNode) {
                List children = modelNode.getChildren();
                for (Iterator iterator = children.iterator(); iterator.hasNext();) {
                    ModelNode child = (ModelNode) iterator.next();
                    addTransactionsFrom(child);
                }
            }
        }
    }

    synchronized public void childAdded(ModelEvent event) {
        if (event.getSubject() instanceof Transaction) {
            addTransaction((Transaction) event.getSubject());
            // Each new transaction starts its own trimmer thread, even when the list is under the
            // limit.
            scheduleTrim();
        }
    }

    synchronized public void childRemoved(ModelEvent event) {
        if (event.getSubject() instanceof Transaction) {
            removeTransaction((Transaction) event.getSubject());
        }
    }

    public void childChanged(ModelEvent event) {
    }

    public void propertyChange(PropertyChangeEvent event) {
        // The new value must be a non-null Integer.
        setMaxTransactions(((Integer) event.getNewValue()).intValue());
    }
}
