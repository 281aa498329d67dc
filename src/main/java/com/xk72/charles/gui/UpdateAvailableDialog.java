/*
 * Tells the user that a newer version exists and acts on their choice. Download opens the download
 * page in the browser, and Ignore saves a per-version flag in the configuration.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.DialogOwners;

import javax.swing.JOptionPane;

final class UpdateAvailableDialog implements Runnable {
    private String version;

    UpdateAvailableDialog(String s) {
        version = s;
    }

    public final void run() {

        // The three option labels map by position to the yes, no and cancel results.
        int choice = JOptionPane.showOptionDialog(DialogOwners.getOwner(),
                "Charles v" + version + " has been released.\nWould you like to go to the website to download it now?",
                "New Charles Version",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                new String[]{"Download", "Not Yet", "Ignore"},
                "Download");

        // Not Yet, or closing the dialog, takes neither branch, so nothing is recorded.
        if(choice == JOptionPane.YES_OPTION)
            Main.launchBrowser("http://www.app-vendor.example/download.php");
        else if(choice == JOptionPane.CANCEL_OPTION){
            // The flag is keyed by the version string, and the configuration is saved at once so
            // the choice persists.
            CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().changeWarned("charles.update." + version, true);
            CharlesContext.getInstance().saveConfig();
        }
    }
}
