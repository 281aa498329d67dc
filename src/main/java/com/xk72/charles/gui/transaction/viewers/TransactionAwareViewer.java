package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.model.Transaction;

/**
 * A viewer that wants to know when its tab starts and stops showing a transaction.
 */
public interface TransactionAwareViewer
{
  /**
   * Called as the tab starts showing this transaction.
   */
  void transactionShown(Transaction transaction);

  void transactionHidden(Transaction transaction);
}
