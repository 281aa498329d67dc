/*
 * Background thread that waits about 100 ms and then queues its runnable on the Swing event
 * thread; SelectRetryTask uses it to space out its selection retries.
 */
package com.xk72.charles.gui.session;

import javax.swing.SwingUtilities;

final class DelayedSelectThread extends Thread {
    private Runnable runnable;
    private SelectRetryTask owner;

    DelayedSelectThread(SelectRetryTask selectretrytask, String s, Runnable runnable) {
        super(s);
        this.runnable = runnable;
    }

    public final void run() {
        try {
            // An interrupt only cuts the wait short; the runnable is still queued afterwards.
            sleep(100L);
        } catch (InterruptedException interruptedexception) {
        }
        SwingUtilities.invokeLater(runnable);
    }
}
