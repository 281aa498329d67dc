/*
 * A node view frame for List selections, which uses a TransactionStatisticsPanel as its General
 * tab.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.session.cache.NodeSelectionListener;
import com.xk72.charles.gui.transaction.general.GeneralViewBase;
import com.xk72.charles.gui.transaction.general.TransactionStatisticsPanel;

import java.util.List;

public final class ListViewFrame extends NodeViewFrame {

	public ListViewFrame(NodeSelectionListener modelSelector) {
		super(modelSelector);
	}

  public boolean accept(Object object) {
    return object instanceof List;
  }

	private static TransactionStatisticsPanel createGeneralViewer() {
    return new TransactionStatisticsPanel();
  }

	/**
	 * The NodeViewFrame constructor calls this before this class's fields are initialised, so it
	 * must not rely on instance state.
	 */
	protected GeneralViewBase scheduleRefresh() {
		return new TransactionStatisticsPanel();
	}

}
