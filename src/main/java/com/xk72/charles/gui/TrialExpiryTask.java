/*
 * Timer task that shuts the application down once the unlicensed run time ends. It prepares the
 * frame for exit, shows a notice, then exits with status 0.
 */
package com.xk72.charles.gui;

import java.util.TimerTask;

final class TrialExpiryTask extends TimerTask {
    private CharlesFrame frame;

    TrialExpiryTask(CharlesFrame frame) {
        this.frame = frame;
    }

    public final void run() {
        frame.prepareExit();
        frame.showMessage("This unlicensed copy of Charles will only run for 30 minutes.\nYou may restart Charles and use it again.\nCharles has taken many years of development. If you continue to\nuse Charles please support that effort and purchase a license.");
        frame.exit(0, true);
    }
}
