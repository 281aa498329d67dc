package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

/**
 * Escape key action of the help window: closes it.
 */
final class CloseHelpOnEscapeAction extends AbstractAction {
    private JDialog helpDialog;

    CloseHelpOnEscapeAction(HelpDialogListener helpDialogListener, JDialog dialog) {
        helpDialog = dialog;
    }

    /**
     * Disposing releases the window's native resources rather than only hiding it.
     */
    public final void actionPerformed(ActionEvent event) {
        helpDialog.dispose();
    }
}
