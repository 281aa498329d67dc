/*
 * Mouse listener that reacts to a double-click over a Transaction in a navigator by switching the
 * frame's navigator tab, selecting that node and consuming the event.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * On a double-click on a Transaction, switches the navigator tab, then selects the node.
 */
final class DoubleClickSelectListener extends MouseAdapter {
    private AbstractSessionFrame frame;

    DoubleClickSelectListener(AbstractSessionFrame frame) {
        this.frame = frame;
    }

    public final void mouseClicked(MouseEvent event) {
        // An event already consumed by another listener is ignored here.
        if (event.isConsumed()) return;
        Navigator navigator;
        ModelNode node;
        // Only a click count of exactly 2 qualifies, so a triple click (count 3) does nothing; a
        // click on empty space gives a null node and a click on a non-Transaction node also falls
        // through.
        if (event.getClickCount() == 2 && (node = (ModelNode) (navigator = Navigator.forSource(event.getSource())).nodeAt(event.getX(), event.getY())) != null && node instanceof Transaction) {
            frame.toggleNavTab();
            frame.select(node);
            // Consuming the event lets later listeners that check isConsumed, including this one,
            // skip the same click.
            event.consume();
        }
    }
}
