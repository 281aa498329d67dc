package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.session.cache.NodeSelectionListener;
import com.xk72.charles.model.ModelDescendantListener;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelEventListener;
import com.xk72.charles.model.ModelNode;

import javax.swing.SwingUtilities;

/**
 This class helps you write frames that are shown for ModelNodes, and you should subclass it to write your frames.  It automatically sets itself up as a listener of the ModelNodes it shows.

 In order for your subclass of ModelNodeViewFrame to work properly this way, you must call the setCurrentView() method whenever changing the object that's being displayed by the frame.
 */
public abstract class ModelNodeViewFrame extends ModelViewFrame implements ModelEventListener, ModelDescendantListener {

  boolean active;
  boolean refreshScheduled;
  boolean changedWhileActive; // set when a change arrives while a refresh is active

  public ModelNodeViewFrame(NodeSelectionListener perspective) {
    super(perspective);
  }

  protected void setCurrentView(Object currentView) {
    
    // Listeners come off the old view before any are added to the new one, so a view that holds
    // the same nodes never ends up registered twice.
    Object oldView = getCurrentView();
    if (oldView != null) {
      if (oldView instanceof ModelNode[]) {
        removeNodeListeners((ModelNode[])oldView);
      } else {
        ((ModelNode)oldView).removeModelListener(this);
        ((ModelNode)oldView).removeModelDescendantListener(this);
      }
    }
    if (currentView != null) {
      if (currentView instanceof ModelNode[]) {
        // Removing before adding keeps each node from getting this frame twice as a listener when
        // it is already being shown.
        removeNodeListeners((ModelNode[])currentView);
        addNodeListeners((ModelNode[])currentView);
      } else  {
        ((ModelNode)currentView).removeModelListener(this);
        ((ModelNode)currentView).removeModelDescendantListener(this);
        ((ModelNode)currentView).addModelListener(this);
        ((ModelNode)currentView).addModelDescendantListener(this);
      }
    }
    super.setCurrentView(currentView);
  }

  private void addNodeListeners(ModelNode[] nodes) {
    for (int x = 0; x < nodes.length; x++) {
      nodes[x].addModelListener(this);
      nodes[x].addModelDescendantListener(this);
    }
  }

  private void removeNodeListeners(ModelNode[] nodes) {
    for (int x = 0; x < nodes.length; x++) {
      nodes[x].removeModelListener(this);
      nodes[x].removeModelDescendantListener(this);
    }
  }

  /**
   * Synchronized because model events can arrive on any thread, while the flags are also read by
   * the refresh task.
   */
  private synchronized void scheduleRefresh() {
    // Only the first change before a refresh runs queues a task; later changes ride on the one
    // already scheduled.
    if (refreshScheduled == false) {
      refreshScheduled = true;
      // coalesce change events into one refresh on the event dispatch thread
      SwingUtilities.invokeLater(new RefreshTask(this));

    } else if (active) {
      // A change that arrives while the refresh is running is recorded here so that it is not
      // lost; the flag is set only when active is true.
      changedWhileActive = true;
    }
  }

  public void modelChanged(ModelEvent e) {
    scheduleRefresh();
  }

  public void modelChildAdded(ModelEvent e) {
    scheduleRefresh();
  }

  public void modelChildRemoved(ModelEvent e) {
    scheduleRefresh();
  }

  public final void childAdded(ModelEvent e) {
    scheduleRefresh();
  }

  public void childChanged(ModelEvent e) {
    scheduleRefresh();
  }

  public final void childRemoved(ModelEvent e) {
    scheduleRefresh();
  }
}
