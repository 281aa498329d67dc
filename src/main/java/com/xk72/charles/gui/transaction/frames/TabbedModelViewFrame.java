/*
 * The base for frames that show views in one JTabbedPane. Subclass constructors call the add
 * methods to create the General, Summary and Chart tabs, and TabChangeListener hears tab switches.
 * addNodeListeners gives nodes only to the selected tab, finding its TransactionView through the
 * "myClientProperty" client property on the tab component.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.session.cache.NodeSelectionListener;
import com.xk72.charles.gui.transaction.TransactionView;
import com.xk72.charles.gui.transaction.chart.TransactionChartPanel;
import com.xk72.charles.gui.transaction.general.GeneralPanel;
import com.xk72.charles.gui.transaction.general.GeneralViewBase;
import com.xk72.charles.gui.transaction.summary.SummaryPanel;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public abstract class TabbedModelViewFrame extends ModelNodeViewFrame {

	/**
	 * These actions are built during field initialisation, before the constructor body creates
	 * tabs.
	 */
	protected final AbstractAction generalAction = new ShowGeneralTabAction(this, "General");

	protected final AbstractAction summaryAction = new ShowSummaryTabAction(this, "Summary");

	protected final AbstractAction chartAction = new ShowChartTabAction(this, "Chart");

  public JTabbedPane tabs;

  GeneralPanel generalViewer;
  SummaryPanel summaryViewer;

  TransactionChartPanel chartViewer;

	public TabbedModelViewFrame(NodeSelectionListener modelSelector) {
		super(modelSelector);

    tabs = new JTabbedPane();

    tabs.addChangeListener(new TabChangeListener(this));
  }

  public Component getComponent() {
	  return tabs;
  }

	protected final void addChartTab() {
    chartViewer = new TransactionChartPanel(modelSelector);
    tabs.add(chartViewer.getComponent(), "Chart");
  }

  protected final void addSummaryTab() {
    summaryViewer = new SummaryPanel(modelSelector);
    tabs.add(summaryViewer.getComponent(), "Summary");
  }

	protected final void addGeneralTab(GeneralViewBase generalViewBase) {
		generalViewer = new GeneralPanel(generalViewBase);
    tabs.add(generalViewer.getComponent(), generalViewer.getTitle());
  }

  /**
   * reset is called on generalViewer and summaryViewer, so both addGeneralTab and addSummaryTab
   * must have run before clear.
   */
  public void clear() {
    super.clear();

	  generalViewer.reset();
    summaryViewer.reset();
  }

  protected final void addNodeListeners(ModelNode[] modelNodes) {
    // A tab must be selected: the component here is the selected tab, and only its view receives
    // the nodes.
    final JComponent component = (JComponent) tabs.getSelectedComponent();
    final TransactionView transactionView = (TransactionView) component.getClientProperty("myClientProperty");
    if (transactionView != null) {
      transactionView.setNodes(modelNodes);
    } else {
      // Thrown when the selected tab's component carries no TransactionView under that property.
      throw new IllegalArgumentException("Tabbed pane component not created by a TransactionViewerComponent");
    }
  }

}
