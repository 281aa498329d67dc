/*
 * Walks model node trees depth-first in preorder, calling the subclass's visitNode on each node
 * before its children; visitAll does this for each root in array order.
 */
package com.xk72.charles.model;

import java.util.Iterator;

public abstract class ModelNodeVisitor
{
  protected final void visitAll( ModelNode[] nodes )
  {
    for( int i = 0; i < nodes.length; i++ )
      visitTree(nodes[i]);
  }
  
  protected final void visitTree( ModelNode root )
  {
    // visitNode runs before this node's lock is taken.
    visitNode(root);
    // children are walked while holding the node's lock
    synchronized( root )
    {
      for( Iterator it = root.getChildren().iterator(); it.hasNext(); )
      {
        ModelNode child = (ModelNode) it.next();
        visitTree( child );
      }
    }
  }
  
  protected abstract void visitNode( ModelNode node );
}
