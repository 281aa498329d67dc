package com.xk72.charles.gui.settings;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Ends the program when a settings dialog that was opened on its own (from a main method) is
 * closed or disposed.
 */
class DialogWindowListener extends WindowAdapter {

    DialogWindowListener() {
    }

    public void windowClosing(WindowEvent event) {
        System.exit(0);
    }

    /**
     * Closed as well as closing ends the program, so dispose() without a close click exits too.
     */
    public void windowClosed(WindowEvent event) {
        System.exit(0);
    }
}
