/*
 * Gathers Transaction nodes into an ordered list that never holds the same transaction twice.
 * Nodes passed to addNodes or addNode go through the inherited visitor traversal, and visitNode
 * keeps only the Transaction instances. collectReferees adds the transactions reachable through
 * referee links. All three paths share one list and one set, so duplicates are dropped across
 * calls.
 */
package com.xk72.charles.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class TransactionCollector extends ModelNodeVisitor {

	private List transactions = new ArrayList();

	// set of transactions we have already added
	private Set uniqueTransactions = new HashSet();

	public TransactionCollector() {
	}

	public final void addNodes(ModelNode[] nodes) {
		visitAll(nodes);
	}

	public final void addNode(ModelNode node) {
		visitTree(node);
	}

	/**
	 * The copied list grows as each new referee appends its own referees, so the index loop
	 * reaches them breadth-first. Already collected ones are not expanded again, which ends
	 * cycles. The given transaction itself is not added.
	 */
	public final void collectReferees(Transaction transaction) {
		// collect the transactions referred to by the given one, recursively
        synchronized (transaction) {
        	final List transactions = new ArrayList(transaction.getReferees());
        	for (int i=0; i<transactions.size(); i++) {
        		final Transaction arrTrans = (Transaction) transactions.get(i);
        		if (addTransaction(arrTrans)) {
        			// adding a referee, now continue with its referees
        			transactions.addAll(arrTrans.getReferees());
        		}
        	}
        }
	}

    protected final void visitNode(ModelNode node) {
        if (node instanceof Transaction) {
        	addTransaction((Transaction) node);
        }
    }

	/**
	 * Returns true only the first time a transaction is seen. The set gives quick duplicate
	 * checks, and the list keeps the order of first addition.
	 */
	private boolean addTransaction(Transaction transactionToAdd) {
		if (!uniqueTransactions.contains(transactionToAdd)) {
			transactions.add(transactionToAdd);
			uniqueTransactions.add(transactionToAdd);
			return true;
		}
		return false;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public final List getTransactions() {
		return transactions;
	}
}
