/*
 * Background thread that every two seconds writes heap usage to the main window's memory label and
 * stops recording when the remaining heap falls below 4 MB.
 */
package com.xk72.charles.gui;

import com.xk72.charles.model.Session;

final class MemoryMonitor extends Thread {
    public MemoryMonitor(CharlesFrame frame) {
        // componentClass resolves to MemoryMonitor itself, cached after the first call, so the
        // thread is named after this class.
        super(componentClass().getName());
        this.frame = frame;

        // Lowest priority so the polling yields to other threads.
        setPriority(Thread.MIN_PRIORITY);
    }

    private static final long BYTES_PER_MB = 1024L * 1024L;
    private CharlesFrame frame;

    public void run() {
        for (; ; ) {
            Runtime runtime = Runtime.getRuntime();
            long totalMemory = runtime.totalMemory();

            long maxMemory;
            boolean max;
            try {
                // this method might not exist, fall back to totalMemory
                maxMemory = runtime.maxMemory();
                max = true;
            } catch (NoSuchMethodError e1) {
                max = false;
                maxMemory = totalMemory;
            }

            long freeMemory = runtime.freeMemory();

            // Example: 256 MB total with 56 MB free and a 512 MB maximum shows 200MB of 512MB.
            frame.memoryIndicatorLabel.setText("" + Math.round((totalMemory - freeMemory) / ((double) BYTES_PER_MB)) + "MB of " + Math.round(maxMemory / (double) BYTES_PER_MB) + "MB");

            if (max) {
                // Counts free space in the current heap plus what the heap may still grow by; 1 MB
                // free, 510 MB total and 512 MB max gives 3 MB, under the 4 MB limit.
                long availableMemory = freeMemory + (maxMemory - totalMemory);
                if (availableMemory < (4L * BYTES_PER_MB)) {
                    // Acting only while a recording session exists means the message appears once
                    // per recording rather than every two seconds.
                    if (frame.ctx.getProxyManager().getRecordingSession() != null) {
                        frame.ctx.getProxyManager().setRecordingSession((Session) null);

                        frame.showMessage("Charles is running low on memory. Recording has been stopped. Please clear the session to free memory and continue recording.");
                    }
                }
            }

            try {
                // An interrupt only shortens this sleep; polling continues.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
        }
    }

    private static Class componentClass;

    private static Class componentClass() {
        return (componentClass == null) ? componentClass = new MemoryMonitor[0].getClass().getComponentType() : componentClass;
    }
}
