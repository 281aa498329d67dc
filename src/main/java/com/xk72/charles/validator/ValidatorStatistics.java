/*
 * Counts ValidatorTransaction nodes found while visiting a node array or a single tree, ignoring
 * every other node type. The counters only grow and are never reset, so each tally needs a fresh
 * instance.
 */
package com.xk72.charles.validator;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeVisitor;

public final class ValidatorStatistics extends ModelNodeVisitor {
    private int total;
    private int completeCount;
    private int validCount;
    private int invalidCount;
    private int failedCount;
    private int warningCount;
    private int errorCount;

    public final void collectNodes(ModelNode[] nodes) {
        visitAll(nodes);
    }

    public final void collectNode(ModelNode node) {
        visitTree(node);
    }

    protected final void visitNode(ModelNode node) {
        if (node instanceof ValidatorTransaction)
            accumulateTransaction((ValidatorTransaction)node);
    }

    /**
     * Each complete entry lands in exactly one of failed, valid or invalid, tested in that order,
     * so a failed entry is never counted valid; 5 entries with 4 complete give total 5 and
     * completeCount 4.
     */
    private void accumulateTransaction(ValidatorTransaction transaction) {
        total++;

        if (transaction.isComplete()) {
            completeCount++;
            if (transaction.isFailed())
                failedCount++;
            else if (transaction.isValid())
                validCount++;
            else
                invalidCount++;
        }

        // Warning and error counts are summed for every entry, whether complete or not.
        warningCount += transaction.getWarningCount();
        errorCount += transaction.getErrorCount();
    }

    public final int getTotal() {
        return total;
    }

    public final int getCompleteCount() {
        return completeCount;
    }

    public final int getValidCount() {
        return validCount;
    }

    public final int getInvalidCount() {
        return invalidCount;
    }

    public final int getFailedCount() {
        return failedCount;
    }

    public final int getWarningCount() {
        return warningCount;
    }

    public final int getErrorCount() {
        return errorCount;
    }
}
