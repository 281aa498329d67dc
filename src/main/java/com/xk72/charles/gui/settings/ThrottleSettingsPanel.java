/*
 * Throttling settings page: a mode panel holding the on/off state and the selected-hosts choice, a
 * global throttle editor, and an add/remove table of hosts, each edited in a
 * ThrottleHostFormPanel. Custom presets are held in a local list that other classes in this
 * package can reach, and findPreset and formatNumber are exposed to them through static accessors.
 * preSave validates the global editor, and save then pushes everything into
 * ThrottlingConfiguration and the proxy manager.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration.PermanentThrottlePreset;
import com.xk72.charles.config.ThrottlingConfiguration.ThrottlePreset;
import com.xk72.charles.config.ThrottlingConfiguration.ThrottleSetting;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.LayoutFactory;
import com.xk72.charles.gui.lib.TableModelAdapter;
import com.xk72.charles.tools.gui.ToolModePanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class ThrottleSettingsPanel extends SettingsPanel {
    private ToolModePanel pMode;
    List customPresets;
    ThrottleSettingEditor globalConfig;
    private ThrottleHostTableModel tableModel;

    public ThrottleSettingsPanel() {
        super(CharlesContext.getInstance().getBundle().getString("tools.Throttling.name"));

        ThrottlingConfiguration config = ctx.getConfiguration().getThrottlingConfiguration();

        // Copied so that unsaved additions do not reach the configuration; save hands this list
        // back through setCustomPresets.
        customPresets = new ArrayList(config.getCustomPresets());

        setLayout(LayoutFactory.createDefaultLayout());

        pMode = new ToolModePanel(getTitle(), 2, "hosts");
        pMode.setEnabled(ctx.getProxyManager().isThrottling());
        pMode.setSelectedHosts(config.isSelectedHosts());
        add(pMode.getComponent());

        globalConfig = new ThrottleSettingEditor(this, null);
        globalConfig.setSetting(config.getGlobalThrottleSetting());
        JPanel globalPanel = globalConfig.getPanel();
        globalPanel.setBorder(LayoutFactory.createTitledBorder("Global Throttle Configuration"));
        pMode.tether(globalPanel, false);
        add(globalPanel);

        tableModel = new ThrottleHostTableModel(this, config.getHosts().getList());
        AddRemoveTableHelper hp = new AddRemoveTableHelper(new TableModelAdapter(tableModel), new ColumnWidthConfigurator(this));
        hp.setEditor(new ThrottleHostFormPanel(this, this));
        hp.setBorderTitle("Hosts");
        hp.setRowHeight(100);
        pMode.tether(hp);
        add(hp.getPanel());
    }

    private ThrottlePreset findPreset(ThrottleSetting ts) {
        // Permanent presets are searched before custom ones and the first content match wins, so a
        // custom preset equal to a permanent one is never returned; null input or no match gives
        // null.
        if (ts == null) return null;

        for (int x = 0; x < ThrottlingConfiguration.PERMANENT_PRESETS.length; x++) {
            PermanentThrottlePreset ptp = ThrottlingConfiguration.PERMANENT_PRESETS[x];
            if (ptp.contentEquals(ts)) {
                return ptp;
            }
        }

        ThrottlePreset tp;
        for (int x = 0; x < customPresets.size(); x++) {
            tp = (ThrottlePreset) customPresets.get(x);
            if (tp.contentEquals(ts)) {
                return tp;
            }
        }

        return null;
    }

    public static void main(String[] args) {
        CharlesContext.testInstance().start();
        new ThrottleSettingsPanel().test();
    }

    private static String formatNumber(double n) {
        // Whole numbers print without a decimal part: 2.0 gives "2" and 2.5 gives "2.5". Values
        // beyond the int range saturate in the cast, so 3.0E9 fails the test and prints as
        // "3.0E9".
        if (n == (int) n) {
            return "" + (int) n;
        }
        return "" + n;
    }

    public boolean preSave() throws SettingsException {
        // Called only so that invalid global input throws SettingsException before save runs.
        globalConfig.getSetting();
        return super.preSave();
    }

    public boolean save() {
        ThrottlingConfiguration config = ctx.getConfiguration().getThrottlingConfiguration();
        try {
            // Because preSave has already read this setting, a SettingsException here is turned
            // into an unchecked error.
            config.configure(globalConfig.getSetting());
        } catch (SettingsException e) {
            throw new IllegalStateException("ThrottleConfigurationPanel.getAsPreset through SettingsException");
        }
        config.setSelectedHosts(pMode.isSelectedHosts());
        // The host list is stored before applyThrottling runs, and the throttling on/off flag is
        // set last from the mode panel.
        config.getHosts().setList(tableModel.getRows());
        ctx.getProxyManager().applyThrottling();
        config.setCustomPresets(customPresets);
        ctx.getProxyManager().setThrottling(pMode.isEnabled());
        return true;
    }

    // Accessors used by other classes of this package
    static String access$400(ThrottleSettingsPanel panel, double n) {
        return formatNumber(n);
    }

    static ThrottlePreset access$500(ThrottleSettingsPanel panel, ThrottleSetting ts) {
        return panel.findPreset(ts);
    }
}
