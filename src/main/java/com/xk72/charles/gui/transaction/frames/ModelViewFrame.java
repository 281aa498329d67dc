/*
 * The base for frames that show one selected model object. view moves the current object into
 * previousView, then either shows the new object through setCurrentView and doView or, for an
 * unregistered copy past the time limit, parks it in the static pendingView/pendingFrame pair and
 * shows a reminder with a callback for this frame. Subclasses supply the component, accept, doView
 * and the view menu items, which switchActions fills from the "view" menu.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.ActionRegistry;
import com.xk72.charles.gui.RegistrationValidator;
import com.xk72.charles.gui.SplashWindow;
import com.xk72.charles.gui.lib.ActionSwitcher;
import com.xk72.charles.gui.lib.DialogOwners;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.cache.NodeSelectionListener;

import java.awt.Component;

public abstract class ModelViewFrame implements ActionSwitcher {

  /**
   * Compared with the milliseconds elapsed since startTime.
   */
  private static final long trialPeriod = 240320L;

  /**
   * These are static, so all frames share a single pending slot and the last caller wins.
   * startTime is taken when the class loads.
   */
  static Object pendingView;
  static ModelViewFrame pendingFrame;
  static long startTime = System.currentTimeMillis();

  protected NodeSelectionListener modelSelector;

  private Object currentView;
  private Object previousView;

  public ModelViewFrame(NodeSelectionListener modelSelector) {
    this.modelSelector = modelSelector;
  }

  public abstract Component getComponent();

  public abstract boolean accept(Object object);

  /**
   * Re-runs view on the same object, which also makes that object the previousView.
   */
  public void refreshView() {
    if (currentView != null) {
      view(currentView);
    }
  }

  public final void view(Object object) {
    if (currentView != null) {
      previousView = currentView;
      // Cleared before the check, so getCurrentView returns null while a view is pending.
      setCurrentView(null);
    }
    // Unregistered copies past the period keep the view pending behind the splash window
    if (!RegistrationValidator.isRegistered() && System.currentTimeMillis() - startTime > trialPeriod) {
      // Only the first pending request shows the reminder. Later requests just replace the object
      // and frame: two views made while the reminder is open leave the second one pending.
      if (pendingView == null) {
        pendingView = object;
        pendingFrame = this;
        SplashWindow.showReminder(DialogOwners.getOwner(), new PendingViewCallback(this));
      } else {
        pendingView = object;
        pendingFrame = this;
      }
    } else {
      setCurrentView(object);
      doView(object);
    }
  }

  protected void setCurrentView(Object object) {
    currentView = object;
  }

  public Object getCurrentView() {
    return currentView;
  }

  protected Object getPreviousView() {
    return previousView;
  }

  protected abstract void doView(Object object);

  public void clear() {
    if (currentView != null) {
      setCurrentView(null);
    }
    previousView = null;
  }

  public boolean finish() {
    return true;
  }

  protected void error(String error) {
    CharlesContext.getInstance().error(error);
  }

  public void switchActions(ActionRegistry actionRegistry) {
    addViewMenuItems(actionRegistry.getMenu("view"));
  }

	protected abstract void addViewMenuItems(SwitchingMenu viewMenu);

}
