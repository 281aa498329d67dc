/*
 * Keeps a list of Transactions that refuses one whose response body matches a body already held,
 * so identical content is validated once. Both add overloads and addAll go through the Transaction
 * add, which checks contains first; contains tries ArrayList equality, then compares decoded
 * bodies of entries with the same response size.
 */
package com.xk72.charles.validator;

import com.xk72.charles.model.Transaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class UniqueTransactionResponseList extends ArrayList {
    public UniqueTransactionResponseList() {
        super();
    }

    /**
     * Goes through addAll, so duplicates within the given list are dropped too.
     */
    public UniqueTransactionResponseList(List transaction) {
        this();
        addAll(transaction);
    }

    /**
     * Response sizes are compared before decoding, and the new body is decoded once, on the first
     * size match; two 512-byte responses with equal decoded text are duplicates even when their
     * URLs differ.
     */
    public boolean contains(Object obj) {
        // Based on ArrayList
        if (super.contains(obj))
            return true;

        // Return false if the new object is not a transaction
        if (!(obj instanceof Transaction))
            return false;

        Transaction transaction = (Transaction)obj;
        long responseSize = transaction.getResponseSize();

        String transactionResponseBody = null;

        // See if we have an identical response body
        for (Iterator iter = iterator(); iter.hasNext(); ) {
            Transaction existingTransaction = (Transaction)iter.next();
            if (existingTransaction.getResponseSize() != responseSize)
                continue;

            if (transactionResponseBody == null)
                transactionResponseBody = transaction.getDecodedResponseBodyAsString();

            String responseBody = existingTransaction.getDecodedResponseBodyAsString();

            // Two bodies that both decode to null count as equal.
            if (transactionResponseBody == null && responseBody == null)
                return true;

            if (transactionResponseBody != null && responseBody != null && transactionResponseBody.equals(responseBody))
                return true;
        }

        return false;
    }

    /**
     * Returns false for a duplicate, leaving the list unchanged.
     */
    public boolean add(Transaction transaction) {
        if (contains(transaction))
            return false;
        else
            return super.add(transaction);
    }

    public boolean addAll(Collection col) {
        boolean changed = false;
        for (Iterator iter = col.iterator(); iter.hasNext(); ) {
            Transaction transaction = (Transaction)iter.next();
            if (add(transaction))
                changed = true;
        }
        return changed;
    }

    /**
     * The cast throws ClassCastException for anything that is not a Transaction.
     */
    public boolean add(Object obj) {
        return add((Transaction)obj);
    }
}
