/*
 * Stand-in for org.jdesktop.jdic.desktop.Desktop (JDesktop Integration Components), which no package
 * registry serves. Only the member the program calls is here; it hands on to java.awt.Desktop.
 */
package org.jdesktop.jdic.desktop;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Opens addresses in the system's web browser.
 */
public class Desktop {
    private Desktop() {
    }

    /**
     * Opens the address in the default browser; fails with an IOException where the platform has
     * no browser to open.
     */
    public static void browse(URL url) throws IOException {
        if (!java.awt.Desktop.isDesktopSupported() || !java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)) {
            throw new IOException("Opening a browser is not supported on this platform");
        }
        try {
            java.awt.Desktop.getDesktop().browse(url.toURI());
        } catch (URISyntaxException e) {
            throw new IOException(e.toString());
        }
    }
}
