/*
 * Base for the settings panels. It keeps a title and optional help text and takes the shared
 * context when constructed. It defines the preSave-then-save order that SettingsDialog runs. Its
 * helpers turn field text into numbers and report empty or unparsable input as a SettingsException
 * naming the field.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;

import java.awt.Frame;

import javax.swing.JPanel;

/**
 * Owns a panel for settings.
 */
public abstract class SettingsPanel extends JPanel {

    /** The context in which the GUI is running */
    protected CharlesContext ctx;

    private String title;
    private String help;

    public SettingsPanel(String title) {
        this.title = title;
        // The context is set before a subclass constructor body runs, so subclasses can read their
        // configuration from ctx right away.
        ctx = CharlesContext.getInstance();
    }

    /**
     * Wraps this panel alone in a SettingsDialog with no owner, for standalone runs through main.
     * The window listener is added after setVisible.
     */
    protected final void test () {
        SettingsDialog sd = new SettingsDialog((Frame) null, "", this);
        sd.setVisible(true);
        sd.addWindowListener(new ExitOnCloseListener(this));
    }

    /**
     * Runs before save(). Provides a chance to abort if there's something wrong.
     * @return true if OK
     */
    public boolean preSave() throws SettingsException {
        // By default, nothing is rejected.
        return true;
    }

    /**
     * Save the settings
     * @return true if the dialog should close
     */
    public abstract boolean save();

    // util methods

    protected int prefToInt(String prefName, String pref) throws SettingsException {
        return prefToInt(prefName, pref, false);
    }

    /**
     * An empty string gives -1, which causes "Please enter a number." Text such as "12a" throws
     * NumberFormatException, which causes the whole-number message.
     */
    protected int prefToInt(String prefName, String pref, boolean allowNull) throws SettingsException {
        try {
            int val = prefToIntSafe(pref);
            if (val == -1) {
                throw new SettingsException(prefName, "Please enter a number.");
            }
            return val;
        } catch (NumberFormatException ex) {
            throw new SettingsException(prefName, "Please enter a valid whole number.");
        }
    }

    protected double prefToDouble(String prefName, String pref) throws SettingsException {
        return prefToDouble(prefName, pref, false);
    }

    protected double prefToDouble(String prefName, String pref, boolean allowNull) throws SettingsException {
        try {
            double val = prefToDoubleSafe(pref);
            if (val == -1) {
                throw new SettingsException(prefName, "Please enter a number.");
            }
            return val;
        } catch (NumberFormatException ex) {
            throw new SettingsException(prefName, "Please enter a valid number.");
        }
    }

    /**
     * Returns -1 for empty text. Otherwise Integer.parseInt decides, so " 5" with a space throws
     * NumberFormatException.
     */
    protected int prefToIntSafe(String pref) {
        return pref.length() > 0 ? Integer.parseInt(pref) : -1;
    }

    protected double prefToDoubleSafe(String pref) {
        // Returns -1 for empty text. Otherwise Double.parseDouble decides, which accepts forms
        // like "2.5" or "1e3".
        return pref.length() > 0 ? Double.parseDouble(pref) : -1;
    }

    public String getTitle() {
        return title;
    }

    /**
     * May be null. SettingsDialog adds a help button only when at least one panel has non-empty
     * help.
     */
    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }
}
