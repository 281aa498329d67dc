/*
 * Menu action that removes each node it was built with from the model, calling remove() once per
 * node in array order; the single-node constructor wraps its node in a one-element array.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.gui.lib.IconLoader;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ClearAction extends AbstractAction {
  private ModelNode[] nodes;

  public ClearAction(ModelNode[] nodes) {
    super("Clear", IconLoader.getIcon("Clear", "menu"));
    this.nodes = nodes;
  }

  public ClearAction(ModelNode node) {
    this(new ModelNode[] { node });
  }

  public void actionPerformed(ActionEvent e) {
    for (int i = 0; i < nodes.length; i++) {
      nodes[i].remove();
    }
  }
}
