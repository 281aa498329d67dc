/*
 * Declares a transaction view that can also search its content.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.find.FindCriteria;

public interface SearchableTransactionView extends TransactionView {
    void find(FindCriteria criteria);
}
