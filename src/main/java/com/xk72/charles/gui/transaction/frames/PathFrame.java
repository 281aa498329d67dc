/*
 * A node view frame for Path objects, which uses a PathStatisticsPanel as its General tab.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.session.cache.NodeSelectionListener;
import com.xk72.charles.gui.transaction.general.GeneralViewBase;
import com.xk72.charles.gui.transaction.general.PathStatisticsPanel;
import com.xk72.charles.gui.transaction.general.TransactionStatisticsPanel;
import com.xk72.charles.model.Path;

public final class PathFrame extends NodeViewFrame {

  public PathFrame(NodeSelectionListener modelSelector) {
    super(modelSelector);
  }

	public boolean accept(Object object) {
    return object instanceof Path;
  }

	/**
	 * PathStatisticsPanel is returned through the TransactionStatisticsPanel type, so it must be a
	 * subtype of it.
	 */
	private static TransactionStatisticsPanel createGeneralViewer() {
    return new PathStatisticsPanel();
  }

	/**
	 * Called from the NodeViewFrame constructor before this class's fields are set, so it must not
	 * use instance state.
	 */
	protected GeneralViewBase scheduleRefresh() {
		return new PathStatisticsPanel();
	}

}
