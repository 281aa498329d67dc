/*
 * Callback that SessionNodeCache calls with each node it admits; it can also be handed find
 * criteria.
 */
package com.xk72.charles.gui.session.cache;

import com.xk72.charles.gui.find.FindCriteria;
import com.xk72.charles.model.ModelNode;

/**
 * Listens for nodes being added 
 */
public interface NodeSelectionListener {
  public boolean select(final ModelNode node);
  
  public void select(final FindCriteria criteria);
}
