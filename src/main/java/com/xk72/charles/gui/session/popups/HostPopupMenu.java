/*
 * Context menu for a host node. It offers URL copy, save, repeat and validate actions, then sort
 * and expand items, an Ignore toggle keyed on the host, the clear actions and one checkbox per
 * host-selecting tool. Calls to host-selecting tools pass a null path.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.transaction.actions.AdvancedRepeatAction;
import com.xk72.charles.gui.transaction.actions.CopyURLAction;
import com.xk72.charles.gui.transaction.actions.CopyURLsAction;
import com.xk72.charles.gui.transaction.actions.RepeatAction;
import com.xk72.charles.gui.transaction.actions.SaveTransactionsAction;
import com.xk72.charles.gui.transaction.actions.ValidateAction;
import com.xk72.charles.lib.LocationPatterns;
import com.xk72.charles.model.Host;
import com.xk72.charles.tools.HostSelectingTool;

import java.awt.Component;

public class HostPopupMenu extends AbstractModelNodePopupMenu {
  private Host host;

  public HostPopupMenu(Host host, Navigator navigator) {
    super(host, navigator);
    this.host = host;
  }

  protected void prepare(Component originatingComponent) {
    add(new CopyURLAction(host)); 
    add(new CopyURLsAction(host));
    add(new SaveTransactionsAction(host));
    add(new RepeatAction(host));
    add(new AdvancedRepeatAction(host));
    add(new ValidateAction(host));

    addSeparator();
    // The second separator is added only when addReorder added items, so two separators never sit
    // side by side.
    if (addReorder()) {
      addSeparator();
    }
    addIgnore();
    addClear();
    addClearOthers();
    addSeparator();
    addTools();
  }

  protected boolean isSelectedLocation(HostSelectingTool tool) {
    return tool.isSelectedLocation(host.getProtocol(), host.getHostName(), host.getActualPort(), null);
  }

  protected void selectLocation(HostSelectingTool tool) {
    tool.selectLocation(host.getProtocol(), host.getHostName(), host.getPort(), null);
  }

  protected void deselectLocation(HostSelectingTool tool) {
    tool.deselectLocation(host.getProtocol(), host.getHostName(), host.getActualPort(), null);
  }

  protected String getIgnoreKey() {
    return host.getProtocol() + "://" + host.getHostName() + (host.getPort() != -1? (":" + host.getPort()): "");
  }

  protected boolean isIgnored() {
    final LocationPatternConfiguration ignoreHosts = CharlesContext.getInstance().getConfiguration()
        .getRecordingConfiguration().getIgnoreHosts();
    // The checkbox state comes from matching the host against all configured ignore patterns, not
    // from finding this exact key, so another pattern can also show the item checked.
    return LocationPatterns.matches(host.getProtocol(), host.getHostName(), host.getActualPort(), null, ignoreHosts.getLocationPatterns());
  }
}
