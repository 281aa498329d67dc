/*
 * Keeps the recording ignore-hosts list in step with a toggle menu item. Selecting the item adds
 * an enabled pattern built from the menu's ignore key. Deselecting it removes every copy of that
 * pattern, whether enabled or disabled. The menu supplies both the key and whether its location is
 * ignored now.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.config.LocationPattern;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class IgnoreToggleListener implements ItemListener {
  private AbstractModelNodePopupMenu menu;

  IgnoreToggleListener(AbstractModelNodePopupMenu menu) {
    this.menu = menu;
  }

  public final void itemStateChanged(ItemEvent event) {
    if (event.getStateChange() == ItemEvent.SELECTED) {
      LocationPatternConfiguration pc = CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getIgnoreHosts();
      LocationPattern lp = new LocationPattern(menu.getIgnoreKey());
      // The pattern is added only when no equal one is present, so repeated toggles do not stack
      // duplicates.
      if (!pc.contains(lp)) {
        // drop any disabled copy of the pattern before adding it enabled
        lp.setEnabled(false);
        pc.getLocationPatterns().remove(lp);
        lp.setEnabled(true);
        pc.add(lp);
      }
    } else {
      if (menu.isIgnored()) {
        LocationPatternConfiguration pc = CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getIgnoreHosts();
        LocationPattern lp = new LocationPattern(menu.getIgnoreKey());
        // remove every enabled and disabled copy of the pattern
        while (pc.getLocationPatterns().remove(lp)) { }
        lp.setEnabled(false);
        while (pc.getLocationPatterns().remove(lp)) { }
      }
    }
  }

}
