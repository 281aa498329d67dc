/*
 * Shows a single Transaction across tabs. The constructor adds General from a GeneralModel,
 * attaches RefreshingTransactionTabs to the same tabbed pane, and then adds Summary, Chart and
 * Notes. doView passes the transaction to the selected tab. showFindResult views the target and
 * then selects and searches the matching pane, and finish clears every pane.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.find.FindCriteria;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.cache.NodeSelectionListener;
import com.xk72.charles.gui.transaction.NotesPanel;
import com.xk72.charles.gui.transaction.SearchableTransactionView;
import com.xk72.charles.gui.transaction.TransactionViewTabs;
import com.xk72.charles.gui.transaction.general.GeneralModel;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public final class TransactionViewFrame extends TabbedModelViewFrame {

  @SuppressWarnings("FieldCanBeLocal")
  private final AbstractAction notesAction = new ShowNotesTabAction(this, "Notes");

  @SuppressWarnings("FieldCanBeLocal")
  private final AbstractAction requestAction = new ShowRequestTabAction(this, "Request");

  @SuppressWarnings("FieldCanBeLocal")
  private final AbstractAction responseAction = new ShowResponseTabAction(this, "Response");

  /**
   * The RefreshingTransactionTabs instance, whose tab updates call refreshView on this frame and
   * re-show the current transaction.
   */
  TransactionViewTabs viewerTabs;
  NotesPanel notesViewer;

  public TransactionViewFrame(NodeSelectionListener modelSelector) {
    super(modelSelector);

    addGeneralTab(new GeneralModel());

    // Created between the General and Summary additions and given the shared tabbed pane.
    this.viewerTabs = new RefreshingTransactionTabs(this, tabs);
    addSummaryTab();
    addChartTab();
    addNotesTab();
  }

  public boolean accept(Object object) {
    return object instanceof Transaction;
  }

  public void applyViewMode(int viewMode) {
    // A viewMode of 1 always combines headers and body. Any other value uses the configured
    // setting.
    if (viewMode == 1) {
      viewerTabs.setCombineHeadersAndBody(true);
      return;
    }
    viewerTabs.setCombineHeadersAndBody(CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().isCombineHeadersAndBody());
  }

  private void addNotesTab() {
    notesViewer = new NotesPanel();
    tabs.add(notesViewer.getComponent(), "Notes");
  }

  public void showFindResult(FindCriteria criteria) {
    // Viewing first makes the target current before a pane searches it.
    view(criteria.getTarget());

    // Select the pane holding the match and let it locate the match
    switch (criteria.getType()) {
      // Types 1 and 2 select and search the first pane, and 4 and 8 the second: a type of 4
      // selects the second pane and runs find there. Any other type only views the target.
      case 1:
      case 2:
        final SearchableTransactionView searchable1 = viewerTabs.getCurrentFirstPane();
        tabs.setSelectedComponent(searchable1.getComponent());
        searchable1.find(criteria);
        break;
      case 4:
      case 8:
        final SearchableTransactionView searchable2 = viewerTabs.getCurrentSecondPane();
        tabs.setSelectedComponent(searchable2.getComponent());
        searchable2.find(criteria);
        break;
    }
  }

  public void clear() {
    super.clear();

    viewerTabs.clearPanes();
    notesViewer.reset();
  }

  /**
   * When the base agrees, every view is cleared before returning true.
   */
  public boolean finish() {
    if (super.finish()) {
      clear();
      return true;
    }
    return false;
  }

  /**
   * accept admits only Transaction, so the cast holds for objects that passed it.
   */
  protected void doView(Object object) {
    Transaction transaction = (Transaction) object;
    addNodeListeners(new ModelNode[] {transaction});
  }

  /**
   * Shortcuts 1 to 6, each with the platform menu modifier, go in order to General, Request,
   * Response, Summary, Chart and Notes.
   */
  protected void addViewMenuItems(SwitchingMenu viewMenu) {
    JMenuItem mi = viewMenu.add(generalAction);
    mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    mi = viewMenu.add(requestAction);
    mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    mi = viewMenu.add(responseAction);
    mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    mi = viewMenu.add(summaryAction);
    mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    mi = viewMenu.add(chartAction);
    mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    mi = viewMenu.add(notesAction);
    mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_6, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
  }

}
