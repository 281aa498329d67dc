package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.model.Transaction;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * A request (type 1) or response (type 2) held at a breakpoint, with a copy of its transaction for
 * editing. The proxy thread waits on this object until it is completed; then an aborted item
 * fails, one passed unchanged goes on as it arrived, and any other goes on with the edits made to the
 * transaction.
 */
public class BreakpointItem {
  /**
   * Any type other than REQUEST is treated as a response, as toString shows.
   */
  public static final int REQUEST = 1;

  private Transaction transaction;
  private int type;
  private boolean completed;
  private boolean passedUnchanged;
  private boolean aborted;
  private EventListenerList listeners = new EventListenerList();

  public BreakpointItem(Transaction transaction, int type) {
    this.transaction = transaction;
    this.type = type;
  }

  public Transaction getTransaction() {
    return transaction;
  }

  public int getType() {
    return type;
  }

  /**
   * The flags are synchronized on the item, so the proxy thread reading them after it wakes sees
   * what the event thread set.
   */
  public synchronized boolean isCompleted() {
    return completed;
  }

  public synchronized void setCompleted(boolean completed) {
    this.completed = completed;
  }

  public synchronized boolean isPassedUnchanged() {
    return passedUnchanged;
  }

  public synchronized void setPassedUnchanged(boolean passedUnchanged) {
    this.passedUnchanged = passedUnchanged;
  }

  public synchronized boolean isAborted() {
    return aborted;
  }

  public synchronized void setAborted(boolean aborted) {
    this.aborted = aborted;
  }

  /**
   * Completes the item, wakes the waiting proxy thread and tells the listeners (the breakpoints
   * window takes the item off its list).
   */
  public void release() {
    // completed is set and notifyAll called under the same lock as the flag setters, so the woken
    // thread sees every flag set before release.
    synchronized (this) {
      completed = true;
      notifyAll();
    }
    // Listeners are called after the lock is dropped, on whichever thread called release.
    ChangeEvent ev = new ChangeEvent(this);
    ChangeListener[] l = (ChangeListener[]) listeners.getListeners(ChangeListener.class);
    for (int i = 0; i < l.length; i++)
      l[i].stateChanged(ev);
  }

  public void addChangeListener(ChangeListener l) {
    listeners.add(ChangeListener.class, l);
  }

  public void removeChangeListener(ChangeListener l) {
    listeners.remove(ChangeListener.class, l);
  }

  public String toString() {
    return (type == REQUEST ? "Request" : "Response") + " breakpoint: " + transaction;
  }
}
