/*
 * Menu action that, for each selected node, removes that node's siblings, but keeps any sibling
 * that is itself selected or is an ancestor of a selected node.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.gui.lib.IconLoader;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;

public class ClearOthersAction extends AbstractAction {
  private ModelNode[] nodes;

  public ClearOthersAction(ModelNode[] nodes) {
    super("Clear Others", IconLoader.getIcon("ClearOthers", "menu"));
    this.nodes = nodes;
  }

  public ClearOthersAction(ModelNode node) {
    this(new ModelNode[] { node });
  }

  public void actionPerformed(ActionEvent e) {
    for (int i = 0; i < nodes.length; i++) {
      // The parent's children are copied so siblings can be removed during the loop; each selected
      // node must have a non-null parent. For the nodes {host H1, path p under host H2}, the pass
      // for H1 keeps H2 because H2 is an ancestor of p.
      final ArrayList siblings = new ArrayList(nodes[i].getParent().getChildren());
      // keep any sibling that is one of the nodes or one of their ancestors
      outer: for(Iterator j=siblings.iterator(); j.hasNext(); ) {
        final ModelNode sibling = (ModelNode)j.next();
        for (int k = 0; k < nodes.length; k++) {
          for (ModelNode node = nodes[k]; node != null; node = node.getParent()) {
            if (sibling == node) {
              continue outer;
            }
          }
        }
        sibling.remove();
      }
    }
  }
}
