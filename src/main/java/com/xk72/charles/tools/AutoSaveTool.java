/*
 * Runs a java.util.Timer that periodically writes the proxy's recording session to a timestamped
 * file in a chosen directory and then clears the session. update drives the lifecycle: activate
 * and the settings panel's save call it, and it starts, reschedules or cancels the timer from the
 * configuration. Exporters come from a fixed static list keyed by extension, which the settings
 * panel shares through package-level helpers.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.export.CsvSessionExporter;
import com.xk72.charles.export.Exporter;
import com.xk72.charles.export.HttpTraceExporter;
import com.xk72.charles.export.SerializedSessionExporter;
import com.xk72.charles.export.SummaryFileExporter;
import com.xk72.charles.export.XmlSessionExporter;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.model.Session;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;
import com.xk72.charles.tools.lib.SettingsPanelTool;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import javax.swing.KeyStroke;

/**
 * The tool that saves captured transactions
 */
public class AutoSaveTool extends SettingsPanelTool {
    private static final long millisPerMinute = 60L * 1000; // how many milliseconds per minute
    /**
     * Non-null exactly while auto-save runs. isActive reports on it, and update replaces or
     * cancels it.
     */
    private Timer timer;

    /**
     * False until the first update call. That call copies enableOnStartup into the enabled flag,
     * so the enabled state stored from before is replaced at startup.
     */
    private boolean initialized;

    /**
     * Lazily filled caches of exporter classes for getExporters. Each is set on first use and
     * reused afterwards.
     */
    private static Class csvFileClass;
    private static Class xmlSummaryFileClass;
    private static Class traceFileClass;
    private static Class xmlSessionFileClass;
    private static Class sessionFileClass;

    public AutoSaveTool() {
        super(CharlesContext.getInstance().getBundle().getString("tools.AutoSave.name"));
    }

    // entry point for testing
    public static void main(String[] argv) {
        // The context is prepared before the tool is built because the constructor reads the tool
        // name from its bundle.
        CharlesContext.testInstance();
        AutoSaveTool tool = new AutoSaveTool();
        new SettingsDialog((Frame) null, "Auto Save", tool.getSettingsPanel()).setVisible(true);
    }

    public KeyStroke getAccelerator() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()); // shift-cmd-a
    }

    public SettingsPanel getSettingsPanel() {
        return new AutoSaveTool$MySettingsPanel(this, getName());
    }

    public boolean hasSettingsPanel() {
        return true;
    }

    /**
     * Acts only on a real change of the enabled flag: update starts or stops the timer, then the
     * configuration is saved. Passing the current state does nothing.
     */
    public void activate(boolean b) {
        EnabledToolConfiguration cfg = (EnabledToolConfiguration) getConfiguration();

        if (cfg.isToolEnabled() != b) {
            cfg.setToolEnabled(b);
            update();
            ctx.saveConfig();
        }
    }

    public boolean isActive() {
        return timer != null;
    }

    protected Configuration newConfiguration() {
        return new AutoSaveTool$AutoSaveConfiguration();
    }

    private static Date nextSaveTime(AutoSaveTool$AutoSaveConfiguration cfg) {
        if (cfg.isStartOnMultiple()) {
            // round to the next multiple of the period (in mins)
            Calendar cal = Calendar.getInstance();

            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            int mins = cal.get(Calendar.MINUTE);
            int rem = mins % cfg.getSavePeriod();

            cal.add(Calendar.MINUTE, cfg.getSavePeriod() - rem);

            return cal.getTime();
        } else {
            return new Date(System.currentTimeMillis() + ((long) cfg.getSavePeriod()) * millisPerMinute);
        }
    }

    /**
     * Does nothing when there is no recording session. If the directory is missing, it reports an
     * error and turns the tool off through activate(false), which cancels the timer and saves the
     * setting.
     */
    private void autoSave() {
        Session session = CharlesContext.getInstance().getProxyManager().getRecordingSession();
        if (session == null) {
            return;
        }

        AutoSaveTool$AutoSaveConfiguration cfg = (AutoSaveTool$AutoSaveConfiguration) getConfiguration();
        File saveDir = new File(cfg.getSavePath());
        if (!saveDir.exists()) {
            ctx.error("Auto-save directory doesn't exist. Disabling auto-save.");
            activate(false);
            return;
        }

        // load or create exporter
        Exporter exporter = createExporter(cfg);

        // generate timestamped filename in directory
        // charles200508012359.suffix
        String filename = new SimpleDateFormat("'charles'yyyyMMddHHmm'." + exporter.getExtension() + "'").format(new Date());
        // Names have minute resolution. A second save in the same minute finds the file already
        // present and returns without writing or clearing the session.
        File output = new File(saveDir, filename);
        if (output.exists()) {
            return;
        }

        // The session is cleared only after write succeeds. On IOException the error is reported,
        // the captured data stays, and the timer keeps running.
        try {
            exporter.write(output, session);
            session.clear();

            ctx.status("Auto-saved session.");
        } catch (IOException e) {
            ctx.error("Failed to auto-save session: " + e.getMessage());
        }
    }

    /**
     * A null extension gives a Charles session exporter. Otherwise findExporter picks the matching
     * entry, falling back to the first entry in getExporters, which is also the session exporter.
     */
    private Exporter createExporter(AutoSaveTool$AutoSaveConfiguration cfg) {
        if (cfg.getExporter() == null) {
            return new SerializedSessionExporter();
        } else {
            ExporterEntry entry = findExporter(cfg.getExporter());
            if (entry != null) {
                return entry.newExporter();
            } else {
                return new SerializedSessionExporter();
            }
        }
    }

    /**
     * Cancels any current timer first, so each call replaces the schedule instead of adding a
     * second one. A fresh Timer is created because a cancelled Timer cannot take new tasks.
     */
    private void scheduleTimer(AutoSaveTool$AutoSaveConfiguration cfg) {
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        Date startFrom;
        // Example with a 15-minute period at 10:07:42: seconds are cleared to give 10:07:00, rem
        // is 7, and 8 minutes are added, giving a first run at 10:15:00. At exactly 10:15, rem is
        // 0 and the first run is 10:30.
        if (cfg.isStartOnMultiple()) {
            // round to the next multiple of the period (in mins)
            Calendar cal = Calendar.getInstance();

            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            int mins = cal.get(Calendar.MINUTE);
            int rem = mins % cfg.getSavePeriod();

            cal.add(Calendar.MINUTE, cfg.getSavePeriod() - rem);

            startFrom = cal.getTime();
        } else {
            // Otherwise the first run is one full period from now; a 5-minute period gives 5 ×
            // 60000 = 300000 ms.
            startFrom = new Date(System.currentTimeMillis() + ((long) cfg.getSavePeriod()) * millisPerMinute);
        }

        // A save period of 0 would make the modulo above throw and the rate invalid; update and the
        // settings panel refuse values of 0 or less.
        timer.scheduleAtFixedRate(new AutoSaveTask(this), startFrom, ((long) cfg.getSavePeriod()) * millisPerMinute);
    }

    /**
     * A period of zero or less forces the tool off with an error. An enabled tool is rescheduled
     * on every call so new settings apply at once, and a disabled tool has its timer cancelled and
     * dropped.
     */
    public void update() {
        AutoSaveTool$AutoSaveConfiguration cfg = (AutoSaveTool$AutoSaveConfiguration) getConfiguration();

        if (!initialized) {
            initialized = true;
            cfg.setToolEnabled(cfg.isEnableOnStartup());
        }

        if (cfg.isToolEnabled() && cfg.getSavePeriod() <= 0) {
            ctx.error("Auto-save period must be greater than zero. Disabling auto-save.");
            cfg.setToolEnabled(false);
        }

        if (cfg.isToolEnabled()) {
            // Fires activation only when no timer existed, so rescheduling a running timer fires
            // nothing.
            if (timer == null) {
                fireToolActivated();
            }
            scheduleTimer(cfg);
        } else {
            if (timer != null) {
                timer.cancel();
                timer = null;
                fireToolDeactivated();
            }
        }
    }

    /**
     * Builds a new list on each call, always in this order: session, CSV, trace, XML summary, XML
     * session. Index 0 is the fallback default, and each extension string is the key stored in the
     * configuration.
     */
    static List getExporters() {
        List exporters = new ArrayList();
        // getComponentType on an empty array's class yields the element class, such as
        // SerializedSessionExporter.class, which is then cached in its static field.
        exporters.add(new ExporterEntry(sessionFileClass == null ? (sessionFileClass = (new SerializedSessionExporter[0])
                .getClass().getComponentType()) : sessionFileClass, "Charles Session File", "serialized"));
        exporters.add(new ExporterEntry(csvFileClass == null ? (csvFileClass = (new CsvSessionExporter[0])
                .getClass().getComponentType()) : csvFileClass, "Comma Separated File", "csv"));
        exporters.add(new ExporterEntry(traceFileClass == null ? (traceFileClass = (new HttpTraceExporter[0])
                .getClass().getComponentType()) : traceFileClass, "HTTP Trace File", "trace"));
        exporters.add(new ExporterEntry(xmlSummaryFileClass == null ? (xmlSummaryFileClass = (new SummaryFileExporter[0])
                .getClass().getComponentType()) : xmlSummaryFileClass, "XML Summary File", "xml-summary"));
        exporters.add(new ExporterEntry(xmlSessionFileClass == null ? (xmlSessionFileClass = (new XmlSessionExporter[0])
                .getClass().getComponentType()) : xmlSessionFileClass, "XML Session File", "xml"));
        return exporters;
    }

    /**
     * Linear search by extension. A null or unknown extension matches nothing, so the first entry
     * is returned and the result is never null.
     */
    private ExporterEntry findExporter(String extension) {
        ExporterEntry entry;
        for (Iterator iterator = getExporters().iterator(); iterator.hasNext();) {
            if ((entry = (ExporterEntry) iterator.next()).getExtension().equals(extension)) {
                return entry;
            }
        }

        return (ExporterEntry) getExporters().get(0);
    }

    // package access for the timer task and settings panel
    static void autoSaveNow(AutoSaveTool tool) {
        tool.autoSave();
    }

    /**
     * These helpers give the settings panel the same exporter list and lookup that createExporter
     * relies on, so a saved choice always resolves.
     */
    static List exportersFor(AutoSaveTool tool) {
        return getExporters();
    }

    static ExporterEntry findExporterFor(AutoSaveTool tool, String extension) {
        return tool.findExporter(extension);
    }
}
