/*
 * Runnable that keeps trying to select a node in the listener's frame. Each failed attempt
 * schedules another run through DelayedSelectThread, up to 10 retries, after which the failure is
 * printed to standard error.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.model.ModelNode;

final class SelectRetryTask implements Runnable {
    /**
     * Counts down from 10; with the first run included, the task runs at most 11 times, about 100
     * ms apart.
     */
    private int retriesLeft;
    private ModelNode node;
    private SessionModelEventListener listener;

    SelectRetryTask(SessionModelEventListener listener, ModelNode node) {
        this.listener = listener;
        this.node = node;
        retriesLeft = 10;
    }

    public final void run() {
        boolean selected;
        if (!(selected = listener.frame.select(node))) {
            if (retriesLeft > 0) {
                retriesLeft--;
                (new DelayedSelectThread(this, "SessionFrame select helper", this)).start();
            } else {
                System.err.println("Failed to auto-select node: " + node);
            }
        }
    }
}
