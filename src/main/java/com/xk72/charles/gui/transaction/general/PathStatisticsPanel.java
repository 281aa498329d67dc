package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;

import java.net.MalformedURLException;

/**
 * Statistics of a folder, headed by the folder's URL.
 */
public class PathStatisticsPanel extends TransactionStatisticsPanel {

  private DefaultTreeTableNode urlNode;

  protected void buildNodes() {
    // Added before the superclass adds its nodes, so the URL is the first row.
    urlNode = new DefaultTreeTableNode("URL");
    root.add(urlNode);
    super.buildNodes();
  }

  public void updateValues(ModelNode[] nodes) {
    // Any first node that is not a Path, or no node at all, shows "-".
    String url = "-";
    if (nodes != null && nodes.length > 0 && nodes[0] instanceof Path) {
      try {
        url = ((Path) nodes[0]).toURL().toString();
      } catch (MalformedURLException e) {
        url = nodes[0].toString();
      }
    }
    urlNode.setValue(url);
    super.updateValues(nodes);
  }
}
