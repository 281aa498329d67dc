/*
 * Mouse listener that shows the frame's context menu for navigator rows. Both press and release
 * are checked because platforms differ in which of the two reports isPopupTrigger. Before the menu
 * is shown, the row under the pointer is selected so that the menu acts on the clicked row.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.navigator.Navigator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

final class PopupMouseListener extends MouseAdapter {
    private AbstractSessionFrame frame;

    PopupMouseListener(AbstractSessionFrame frame) {
        this.frame = frame;
    }

    public final void mousePressed(MouseEvent event) {
        if (event.isPopupTrigger()) showPopup(event);
    }

    public final void mouseReleased(MouseEvent event) {
        if (event.isPopupTrigger()) showPopup(event);
    }

    private static void selectAtPoint(MouseEvent event) {
        Navigator navigator = Navigator.forSource(event.getSource());
        navigator.selectAt(event.getX(), event.getY());
    }

    private void showPopup(MouseEvent event) {
        Navigator navigator = Navigator.forSource(event.getSource());
        // The selection is read only after selectAt, so it reflects the click that opened the
        // menu.
        navigator.selectAt(event.getX(), event.getY());
        navigator = Navigator.forSource(event.getSource());
        List selection = navigator.getSelectedNodes();
        // No popup is shown when the navigator reports a null selection.
        if (selection != null) frame.showPopup(selection, navigator, event);
    }
}
