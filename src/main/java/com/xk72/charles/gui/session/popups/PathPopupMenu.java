/*
 * Context menu for a path node, built like the host menu, except that each location also carries
 * the path's full name, so ignore patterns and host-selecting tools act on this path under its
 * host.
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
import com.xk72.charles.model.Path;
import com.xk72.charles.tools.HostSelectingTool;

import java.awt.Component;

public class PathPopupMenu extends AbstractModelNodePopupMenu {
  private Host host;
  private Path path;
  private String fullPathName;

  public PathPopupMenu(Path path, Navigator navigator) {
    super(path, navigator);
    this.path = path;
    this.host = path.getHost();
    // The host and full path name are read once here, so the menu keeps the values from the moment
    // it was created.
    fullPathName = path.getFullPathName();
  }

  protected void prepare(Component originatingComponent) {
    add(new CopyURLAction(path));
    add(new CopyURLsAction(path));
    add(new SaveTransactionsAction(path));
    add(new RepeatAction(path));
    add(new AdvancedRepeatAction(path));
    add(new ValidateAction(path));
    addSeparator();
    if(addReorder()) {
      addSeparator();
    }
    addIgnore();
    addClear();
    addClearOthers();
    addSeparator();
    addTools();
  }

  protected boolean isSelectedLocation(HostSelectingTool tool) {
    // Host-selecting calls pass the full path name in the place where the host menu passes null.
    return tool.isSelectedLocation(host.getProtocol(), host.getHostName(), host.getActualPort(), fullPathName);
  }

  protected void selectLocation(HostSelectingTool tool) {
    tool.selectLocation(host.getProtocol(), host.getHostName(), host.getPort(), fullPathName);
  }

  protected void deselectLocation(HostSelectingTool tool) {
    tool.deselectLocation(host.getProtocol(), host.getHostName(), host.getActualPort(), fullPathName);
 }

 protected String getIgnoreKey() {
    return host.getProtocol() + "://" + host.getHostName() +
        (host.getPort() != -1? (":" + host.getPort()): "") + fullPathName;
  }

  protected boolean isIgnored() {
    final LocationPatternConfiguration ignoreHosts = CharlesContext.getInstance().getConfiguration()
        .getRecordingConfiguration().getIgnoreHosts();
    // The ignored state comes from matching the protocol, host, actual port and path against every
    // configured pattern, so a pattern other than this exact key can also show the item checked.
    return LocationPatterns.matches(host.getProtocol(), host.getHostName(), host.getActualPort(), fullPathName, ignoreHosts.getLocationPatterns());
  }
}
