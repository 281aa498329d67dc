package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;

import javax.swing.SwingUtilities;

/**
 * Acts on the update check's answer on the event thread: offers a newer version, or says the copy
 * is up to date when the user asked for the check.
 */
final class UpdateNotifier {
    private UpdateNotifier() {
    }

    /**
     * The service knows of no newer version; only a check the user asked for says so.
     */
    static void upToDate(boolean manualCheck) {
        // An automatic check that finds nothing stays silent.
        if (manualCheck) {
            SwingUtilities.invokeLater(new UpToDateNotifier());
        }
    }

    /**
     * The service names a newer version. An automatic check stays quiet about a version the user
     * chose to ignore.
     */
    static void updateAvailable(String version, boolean manualCheck) {
        // Trimmed first, so padding in the answer doesn't change the ignore key. A null version
        // throws here.
        version = version.trim();
        // A manual check always shows the dialog, even for a version the user chose to ignore.
        if (!manualCheck && CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().isWarned("charles.update." + version)) {
            return;
        }
        // The dialog is queued on the event thread, since this may be called from the checking
        // thread.
        SwingUtilities.invokeLater(new UpdateAvailableDialog(version));
    }
}
