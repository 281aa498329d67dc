/*
 * Pairs an original Transaction with a clone meant for editing, taking timing from the original
 * and its text from the clone.
 */
package com.xk72.charles.model;

public class EditableTransaction extends ModelNode implements TransactionSource, Timed {
  private static final long serialVersionUID = 1L;
  private Transaction source;
  private Transaction transaction;

  public EditableTransaction() {
  }

  public EditableTransaction(Transaction source) {
    this.source = source;
    setTransaction((Transaction) source.clone());
  }

  public Transaction getSource() {
    return source;
  }

  public void setSource(Transaction source) {
    this.source = source;
  }

  public Transaction getTransaction() {
    return transaction;
  }

  /**
   * setParent throws if a parent is already set, so the incoming transaction is first detached; it
   * is linked by parent only, not added to children, so no child-added event fires.
   */
  public void setTransaction(Transaction transaction) {
    if (this.transaction != null) {
      this.transaction.setParent(null);
    }
    this.transaction = transaction;
    if (transaction != null) {
      transaction.setParent(null);
      transaction.setParent(this);
    }
  }

  /**
   * Timing comes from the source, so setSource must have been called when the no-argument
   * constructor was used.
   */
  public long getEndTime() {
    return source.getEndTime();
  }

  public long getStartTime() {
    return source.getStartTime();
  }

  public String toString() {
    if (transaction != null) {
      return transaction.toString();
    } else {
      return null;
    }
  }
}
