package com.xk72.charles.validator;

import com.xk72.charles.model.Session;

/**
 * A session that holds the ValidatorTransactions of one validation run, as a flat list.
 */
public class ValidatorSession extends Session {
    private static final long serialVersionUID = 2752911583066215934L;

    /**
     * Transactions are added as direct children, in the order they were validated. Each one marks
     * the session dirty.
     */
    public void addValidatorTransaction(ValidatorTransaction transaction) {
        addChild(transaction);
        setDirty(true);
    }

    public String toString() {
        return "Validation";
    }
}
