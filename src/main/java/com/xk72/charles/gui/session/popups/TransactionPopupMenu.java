/*
 * Builds the right-click menu for one recorded transaction and answers the location hooks that the
 * shared popup base asks for. prepare lays out copy, save, repeat, edit and validate actions, then
 * the base's reorder, ignore, clear and tool groups. The ignore and tool hooks all work from the
 * transaction's protocol, host, port and path.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.transaction.actions.AdvancedRepeatAction;
import com.xk72.charles.gui.transaction.actions.CopyToClipboardAction;
import com.xk72.charles.gui.transaction.actions.CopyURLAction;
import com.xk72.charles.gui.transaction.actions.EditAction;
import com.xk72.charles.gui.transaction.actions.RepeatAction;
import com.xk72.charles.gui.transaction.actions.SaveBodyAction;
import com.xk72.charles.gui.transaction.actions.ValidateAction;
import com.xk72.charles.lib.LocationPatterns;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.tools.HostSelectingTool;

import java.awt.Component;

public class TransactionPopupMenu extends AbstractModelNodePopupMenu {
  private Transaction transaction;

  public TransactionPopupMenu(Transaction transaction, Navigator navigator) {
    super(transaction, navigator);
    this.transaction = transaction;
  }

  protected void prepare(Component parent) {
    add(new CopyURLAction(transaction));
    // Request copy and save items are left out when the request size is zero. The matching
    // response items below are always added and only disabled.
    if (transaction.getRequestSize() > 0)
      add(new CopyToClipboardAction.Request(transaction));

    CopyToClipboardAction.Response copyResponseAction = new CopyToClipboardAction.Response(transaction);
    copyResponseAction.setEnabled(transaction.getResponseSize() > 0);
    add(copyResponseAction);

    if (transaction.getRequestSize() > 0)
      add(new SaveBodyAction.Request(transaction));

    SaveBodyAction.Response saveResponseAction = new SaveBodyAction.Response(transaction);
    saveResponseAction.setEnabled(transaction.getResponseSize() > 0);
    add(saveResponseAction);

    add(new RepeatAction(transaction));
    add(new AdvancedRepeatAction(transaction));
    add(new EditAction(transaction));
    add(new ValidateAction(transaction));

    addSeparator();

    // A separator follows the reorder group only when addReorder reports that it added something,
    // which avoids two separators in a row.
    if (addReorder())
      addSeparator();
    addIgnore();
    addClear();
    addClearOthers();
    addSeparator();
    addTools();
  }

  protected void deselectLocation(HostSelectingTool tool) {
    tool.deselectLocation(transaction.getProtocol(), transaction.getHost(), transaction.getActualPort(), transaction.getPath());
  }

  protected String getIgnoreKey() {
    return transaction.getProtocol() + "://" + transaction.getHost() + (transaction.getPort() != -1 ? (":" + transaction.getPort()) : "") + transaction.getPath();
  }

  protected boolean isIgnored() {
    LocationPatternConfiguration pc = CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getIgnoreHosts();
    // Tests the location against the configured ignore-hosts patterns, passing the actual port
    // rather than the possibly unset port used in the key.
    return LocationPatterns.matches(transaction.getProtocol(), transaction.getHost(), transaction.getActualPort(), transaction.getPath(), pc.getLocationPatterns());
  }

  protected boolean isSelectedLocation(HostSelectingTool tool) {
    return tool.isSelectedLocation(transaction.getProtocol(), transaction.getHost(), transaction.getActualPort(), transaction.getPath());
  }

  protected void selectLocation(HostSelectingTool tool) {
    tool.selectLocation(transaction.getProtocol(), transaction.getHost(), transaction.getPort(), transaction.getPath());
  }

}
