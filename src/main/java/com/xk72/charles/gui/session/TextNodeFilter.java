/*
 * Node filter that keeps transactions whose string form contains the filter text, ignoring case.
 * Editable transactions are judged by their source transaction, and all other nodes are rejected.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeFilter;
import com.xk72.charles.model.Transaction;

public final class TextNodeFilter implements ModelNodeFilter {
    private String text;

    public TextNodeFilter(String filter) {
        this.text = filter;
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
        // Both sides are lower-cased on each call using the default locale, so the filter "GET"
        // matches "get /index".
        String s = transaction.toString().toLowerCase();

        // An empty filter text matches every transaction, because indexOf("") returns 0.
        if (s.indexOf(text.toLowerCase()) != -1) return true;
        else return false;
    }
}
