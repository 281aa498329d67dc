package com.xk72.charles.gui.session.cache;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Timed;
import com.xk72.charles.model.Transaction;

import java.util.Comparator;

/**
 * Used to sort by startTime.  If the startTimes are the same, order Transactions before any other nodes.
 */
public final class NodeStartTimeComparator implements Comparator {
  /**
   * Both nodes must implement Timed, or the casts throw ClassCastException.
   */
  private static int compareNodes(final ModelNode o1, final ModelNode o2) {
    final long t1 = ((Timed)o1).getStartTime();
    final long t2 = ((Timed)o2).getStartTime();
    if(t1 < t2) {
      return -1;
    }
    else if(t1 > t2) {
      return 1;
    }
    else if(o1 instanceof Transaction) {
      // Two transactions with equal start times compare equal, as do two non-transactions.
      return (o2 instanceof Transaction)? 0: -1; 
    }
    else if(o2 instanceof Transaction) {
      return 1;
    }
    else {
      return 0;
    }
  }

  public int compare(Object o1, Object o2) {
    return compareNodes((ModelNode)o1, (ModelNode)o2);
  }
}
