/*
 * Key listener that removes the nodes selected in a navigator when Backspace or Delete is
 * released. The navigator is looked up from the event source, so one listener can serve any
 * navigator component it is attached to.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.model.ModelNode;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

final class DeleteKeyListener extends KeyAdapter {
    private AbstractSessionFrame frame;

    DeleteKeyListener(AbstractSessionFrame frame) {
    }

    public final void keyReleased(KeyEvent keyevent) {
        Navigator navigator;
        int code = keyevent.getKeyCode();
        // Backspace or Delete removes the selected nodes
        if (code == 8 || code == 127) {
            navigator = Navigator.forSource(keyevent.getSource());
            // A null selection means there is nothing to remove; otherwise each selected node is
            // removed in list order.
            List selection = navigator.getSelectedNodes();
            if (selection != null) {
                for (int i = 0; i < selection.size(); i++) {
                    // Elements are cast to ModelNode, so the selection list must hold only model
                    // nodes.
                    ModelNode node = (ModelNode) selection.get(i);
                    node.remove();
                }
            }
        }
    }
}
