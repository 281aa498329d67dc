/*
 * Requests a JVM garbage collection each time the component it is attached to is clicked.
 */
package com.xk72.charles.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class GarbageCollectClickListener extends MouseAdapter {
    private CharlesFrame frame;

    GarbageCollectClickListener(CharlesFrame charlesframe) {
    }

    public final void mouseClicked(MouseEvent e){
        System.gc();
    }
}
