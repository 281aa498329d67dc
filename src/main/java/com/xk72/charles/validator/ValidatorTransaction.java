package com.xk72.charles.validator;

import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Timed;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionSource;

import java.util.Collections;
import java.util.List;

/**
 * A node of a validator session: the transaction whose response is validated, the validator used
 * (markup, feed or css), and the outcome. Every change to the outcome is announced to the model
 * listeners, so the session window follows the run.
 */
public class ValidatorTransaction extends ModelNode implements Timed, TransactionSource {
    private static final long serialVersionUID = -2319628471839566347L;

    private Transaction source;
    private String type;
    private boolean complete;
    private boolean failed;
    private boolean valid;
    private int errorCount;
    private int warningCount;
    private List errors;
    private List warnings;
    private Exception exception;

    public ValidatorTransaction(Transaction source, String type) {
        this.source = source;
        this.type = type;
    }

    private void changed() {
        fireModelListenerModelChanged(new ModelEvent(this));
    }

    /**
     * The node takes its name and times from the source transaction, so the source must never be
     * null.
     */
    public String toString() {
        return source.toString();
    }

    public long getStartTime() {
        return source.getStartTime();
    }

    public long getEndTime() {
        return source.getEndTime();
    }

    public Transaction getSource() {
        return source;
    }

    /**
     * Every setter notifies listeners, even when the value is unchanged.
     */
    public void setSource(Transaction source) {
        this.source = source;
        changed();
    }

    public String getType() {
        return type;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
        changed();
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
        changed();
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
        changed();
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
        changed();
    }

    public int getWarningCount() {
        return warningCount;
    }

    public void setWarningCount(int warningCount) {
        this.warningCount = warningCount;
        changed();
    }

    /**
     * The ValidatorMessages of type error; empty until the result is in.
     */
    public List getErrors() {
        // The empty list returned here is shared and cannot be modified, so callers must not add
        // to it.
        return errors != null ? errors : Collections.EMPTY_LIST;
    }

    public void setErrors(List errors) {
        this.errors = errors;
        changed();
    }

    public List getWarnings() {
        return warnings != null ? warnings : Collections.EMPTY_LIST;
    }

    public void setWarnings(List warnings) {
        this.warnings = warnings;
        changed();
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
        changed();
    }
}
