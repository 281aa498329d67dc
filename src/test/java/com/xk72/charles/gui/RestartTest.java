package com.xk72.charles.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import com.xk72.charles.CharlesContext;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A second start with the configuration the first one saved on exit gets the same window bounds
 * and settings. The second start runs in a JVM of its own, as it would after a restart. Needs a
 * display (for example xvfb-run).
 */
public class RestartTest {
    @Test
    public void secondStartKeepsWindowBoundsAndSettings() throws Exception {
        // Skips rather than fails when there is no display.
        assumeFalse(GraphicsEnvironment.isHeadless());
        // Only the unique path is wanted; the file is deleted so the first start finds no
        // configuration there.
        File config = File.createTempFile("restart", ".config");
        config.delete();
        // The second JVM gets this same path through -Dcharles.config below.
        System.setProperty("charles.config", config.getPath());

        final CharlesFrame frame = start();
        // Bounds are set on the event dispatch thread, and invokeAndWait makes sure they are in
        // place before prepareExit reads them.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.setBounds(40, 30, 640, 480);
            }
        });
        CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().setShowMemoryUsage(true);
        // prepareExit runs while the frame still exists, before dispose.
        frame.prepareExit();
        frame.dispose();

        // Uses this JVM's java binary and class path. Merging stderr into stdout means one stream
        // drains all the output, so the child can't block on a full, unread pipe.
        Process second = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
                "-Dcharles.config=" + config.getPath(), SecondStart.class.getName()).redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(second.getInputStream(), "UTF-8"));
        String report = null;
        String line;
        // Reads until the child closes its output, keeping the last report line and ignoring
        // everything else.
        while ((line = reader.readLine()) != null) {
            if (line.startsWith("SECOND START ")) {
                report = line;
            }
        }
        second.waitFor(60, TimeUnit.SECONDS);
        // Must match the format printed by SecondStart.
        assertEquals("SECOND START 40,30,640,480 memory=true", report);
    }

    /**
     * Starts as Main does (without the splash delay) with the proxy on a free loopback port.
     */
    static CharlesFrame start() {
        Main.splashWindow = new SplashWindow();
        CharlesContext ctx = new ApplicationContext();
        ctx.init();
        // This JVM never stops its proxy, so a fixed port would clash with the second start.
        ctx.getConfiguration().getProxyConfiguration().setDynamicHTTPPort(true);
        ctx.getConfiguration().getProxyConfiguration().setEnableSOCKSProxy(false);
        ctx.getConfiguration().getStartupConfiguration().setCheckUpdates(false);
        ctx.start();
        return new CharlesFrame(ctx);
    }

    /**
     * The second start: prints the window bounds and the memory indicator setting, then ends.
     */
    public static class SecondStart {
        public static void main(String[] args) throws Exception {
            final CharlesFrame frame = start();
            // A one-element array lets the anonymous Runnable hand the bounds back out.
            final Rectangle[] bounds = new Rectangle[1];
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    bounds[0] = frame.getBounds();
                }
            });
            boolean memory = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().isShowMemoryUsage();
            System.out.println("SECOND START " + bounds[0].x + "," + bounds[0].y + "," + bounds[0].width + "," + bounds[0].height + " memory=" + memory);
            // Flushes before System.exit so the parent surely reads the line.
            System.out.flush();
            CharlesContext.getInstance().getProxyManager().stop();
            // The frame's AWT threads would keep the JVM alive, and the parent's read loop only
            // ends when this process exits.
            System.exit(0);
        }
    }
}
