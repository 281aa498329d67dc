/*
 * Wraps another TransactionViewer and forwards every call to it, except that the priority comes
 * from the value given at construction rather than from the wrapped viewer. The show and hide
 * notifications of TransactionAwareViewer are passed on only when the wrapped viewer implements
 * that interface itself. The wrapper therefore always implements it, but does nothing for viewers
 * that do not.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.gui.find.FindCriteria;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.event.MouseListener;

public final class ViewerDelegate implements TransactionViewer, TransactionAwareViewer
{
  private TransactionViewer delegate;
  private int priority;

  private ViewerDelegate(TransactionViewer delegate, int priority)
  {
    this.delegate = delegate;
    this.priority = priority;
  }

  public final void addMouseListener(MouseListener l)
  {
    delegate.addMouseListener(l);
  }

  public final boolean canView(Transaction transaction, int messageType)
  {
    return delegate.canView(transaction, messageType);
  }

  public final Integer findMatch(FindCriteria findCriteria)
  {
    return delegate.findMatch(findCriteria);
  }

  public final void clear()
  {
    delegate.clear();
  }

  public final Component getComponent()
  {
    return delegate.getComponent();
  }

  /**
   * Returns the priority fixed at construction; the wrapped viewer's own getPriority is never
   * consulted.
   */
  public final int getPriority()
  {
    return priority;
  }

  public final String getTitle()
  {
    return delegate.getTitle();
  }

  public final int getKind()
  {
    return delegate.getKind();
  }

  public final void display(Transaction transaction, int messageType)
  {
    delegate.display(transaction, messageType);
  }

  public final void highlightMatch(FindCriteria findCriteria)
  {
    delegate.highlightMatch(findCriteria);
  }

  public final void transactionShown(Transaction transaction)
  {
    // A wrapped viewer that does not track visibility gets no call, and the notification is
    // dropped.
    if (delegate instanceof TransactionAwareViewer)
    {
      ((TransactionAwareViewer) delegate).transactionShown(transaction);
    }
  }

  public final void transactionHidden(Transaction transaction)
  {
    if (delegate instanceof TransactionAwareViewer)
    {
      ((TransactionAwareViewer) delegate).transactionHidden(transaction);
    }
  }

  public final boolean isSearchable()
  {
    return delegate.isSearchable();
  }
}
