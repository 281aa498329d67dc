/*
 * Starts the desktop application. A splash window stays up while the application context starts.
 * Any saved registration is then applied, and the splash shows the resulting status and waits.
 * After that, the configured look and feel and font are applied, the main frame is created, and
 * each command-line argument is opened as a session file. Also opens URLs in the system browser,
 * reporting each kind of failure in a dialog.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.RegistrationConfiguration;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.ComponentStyler;
import com.xk72.charles.gui.lib.DialogOwners;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JOptionPane;

import org.jdesktop.jdic.desktop.Desktop;

public class Main {
    /**
     * Four font names, ordered from smallest to largest.
     */
    public static final String[] fontSizeNames = new String[] {"Charles Small", "Charles Default", "Charles Medium", "Charles Large"};
    /**
     * Package-visible so other code in this package can reach the startup splash.
     */
    static SplashWindow splashWindow;

    private Main(){}
    
    public static void main(String[] args) {
        // Shown before the context starts so it is visible during startup.
        splashWindow = new SplashWindow();
        splashWindow.setVisible(true);

        CharlesContext context = new ApplicationContext();
        context.init();
        context.start();

        final RegistrationConfiguration registrationConfig = context.getConfiguration().getRegistrationConfiguration();
        final String name = registrationConfig.getName();
        final String key = registrationConfig.getKey();
        // Registers only when both the saved name and key are non-null and non-empty.
        if (name != null && key != null && name.length() > 0 && key.length() > 0)
            RegistrationValidator.register(name, key);

        if(!RegistrationValidator.isRegistered()){
            splashWindow.showSharewareStatus();
            // Unregistered runs hold the splash for a delay before continuing.
            splashWindow.setDelay(10);
            splashWindow.executeDelay();
        }
        else{
            splashWindow.showRegistrationStatus();
            try {
                // A registered run pauses for 500 ms so its status can be read, and an interrupt
                // just ends the pause early.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // do nothing
            }
        }

        splashWindow.close();

        final UserInterfaceConfiguration uiConfig = context.getConfiguration().getUserInterfaceConfiguration();
        // Styling runs before the frame is built so its components pick up the look and feel and
        // font.
        ComponentStyler.style(uiConfig.getLookAndFeel(), uiConfig.getDisplayFont(), uiConfig.getDisplayFontSize());

        CharlesFrame frame = new CharlesFrame(context);

        if (args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                try {
                    // Each argument is opened as a file, and a failure is printed so the remaining
                    // files are still tried.
                    frame.getFileManager().openFile(new File(args[i]));
                }
                catch (IOException e) {
                    System.err.println(e);
                }
            }
        }
    }

    /**
     *
     * @param url a string that can be transformed to a java.net.URL
     */
    public static void launchBrowser(String url) {
        // A malformed string is reported in a dialog rather than thrown to the caller.
        try {
            Desktop.browse(new URL(url));
        }
        catch (MalformedURLException e) {
            JOptionPane.showMessageDialog(DialogOwners.getOwner(), "Invalid URL for external browser: " + url, "Launch Browser", JOptionPane.ERROR_MESSAGE);
        }
        catch (UnsupportedClassVersionError e) {
            // This error arises when the browser library's classes need a newer Java runtime than
            // the one running.
            JOptionPane.showMessageDialog(DialogOwners.getOwner(), "Launching an external browser is not supported on this version of Java", "Launch Browser", JOptionPane.ERROR_MESSAGE);
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(DialogOwners.getOwner(), "Failed to launch external browser", "Launch Browser", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }
}
