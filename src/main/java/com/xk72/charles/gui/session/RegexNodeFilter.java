/*
 * Node filter that keeps transactions whose string form contains a match for a case-insensitive
 * regular expression. Editable transactions are tested through their source transaction, and every
 * other node type is rejected.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeFilter;
import com.xk72.charles.model.Transaction;

import java.util.regex.Pattern;

public final class RegexNodeFilter implements ModelNodeFilter {
    private Pattern pattern;
    private String text;

    public RegexNodeFilter(String filter) {
        this.text = filter;
        // Compiling in the constructor means a bad pattern fails here with PatternSyntaxException,
        // which SequenceFilterApplier catches in order to show the message.
        this.pattern = Pattern.compile(filter, Pattern.CASE_INSENSITIVE);
    }

    private String getText() {
        return text;
    }

    public final boolean matches(ModelNode node) {
        if (node instanceof Transaction) {
            return matchesTransaction((Transaction) node);
        } else if (node instanceof EditableTransaction) {
            return matchesTransaction(((EditableTransaction) node).getSource());
        }
        return false;
    }

    private boolean matchesTransaction(Transaction transaction) {
        String s = transaction.toString();

        // find() accepts a match anywhere in the text, so "api" matches a transaction whose string
        // contains "/API/v1" without needing wildcards or anchors.
        return pattern.matcher(s).find();
    }
}
