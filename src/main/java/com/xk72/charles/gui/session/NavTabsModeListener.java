/*
 * Change listener on the frame's navigator tabs. When the selected tab changes, it re-lays-out the
 * frame and stores the selected tab's title in the user-interface configuration under the navTabs
 * mode key.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.config.UserInterfaceConfiguration;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class NavTabsModeListener implements ChangeListener {
    private UserInterfaceConfiguration configuration;
    private AbstractSessionFrame frame;

    NavTabsModeListener(AbstractSessionFrame frame, UserInterfaceConfiguration configuration) {
        this.frame = frame;
        this.configuration = configuration;
    }

    public final void stateChanged(ChangeEvent changeevent) {
        frame.updateLayout();
        // The tab's title is saved rather than its index, so a tab must be selected when this runs
        // for getTitleAt to have a valid index.
        configuration.setProperty("SessionFrame.navTabs.mode", frame.navTabs.getTitleAt(frame.navTabs.getSelectedIndex()));
    }
}
