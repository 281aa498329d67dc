/*
 * A tab frame for model nodes. The constructor adds General (built from the subclass's
 * scheduleRefresh), Summary and Chart, in that order. doView passes the shown object, a single
 * node or an array, to whichever tab is selected, and the view menu binds shortcuts 1 to 3 to
 * those three tabs.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.cache.NodeSelectionListener;
import com.xk72.charles.gui.transaction.general.GeneralViewBase;
import com.xk72.charles.model.ModelNode;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public abstract class NodeViewFrame extends TabbedModelViewFrame {

	public NodeViewFrame(NodeSelectionListener modelSelector) {
		super(modelSelector);

		// scheduleRefresh runs while the subclass is still being constructed, before its own
		// fields are assigned.
		addGeneralTab(scheduleRefresh());
		addSummaryTab();
		addChartTab();
	}

	protected abstract GeneralViewBase scheduleRefresh();

	protected void doView(Object object) {
    // A single node is wrapped in a one-element array. Any object that is neither a node nor a
    // node array fails the cast.
    if (object instanceof ModelNode[]) {
      addNodeListeners((ModelNode[]) object);
    } else {
      addNodeListeners(new ModelNode[] {(ModelNode) object});
    }
  }

  protected void addViewMenuItems(SwitchingMenu viewMenu) {
    JMenuItem mi = viewMenu.add(generalAction);
    mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    mi = viewMenu.add(summaryAction);
    mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    mi = viewMenu.add(chartAction);
    mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
  }

}
