/*
 * Menu action that asks a session tree builder to re-sort the tree under one node using a
 * NameComparator; the node and the builder are both fixed when the action is created.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.gui.lib.IconLoader;
import com.xk72.charles.gui.session.trees.SessionTreeBuilder;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SortByNameAction extends AbstractAction {
  private ModelNode node;
  private SessionTreeBuilder builder;

  public SortByNameAction(final ModelNode node, final SessionTreeBuilder builder) {
    super("Sort By Name", IconLoader.getIcon("Sort", "menu"));
    this.node = node;
    this.builder = builder;
  }

  public void actionPerformed(ActionEvent e) {
    builder.sort(node, new NameComparator());
  }
}
