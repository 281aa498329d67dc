package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;
import com.xk72.charles.tools.lib.SettingsPanelTool;

/**
 * A base implementation of a CharlesTool that registers a filter when enabled that is designed to change the behavior
 * of the proxy.
 *
 * Subclasses of this tool implement their specific filter in {@link #newFilter()}.
 */
public abstract class AbstractFilterTool extends SettingsPanelTool {
    /**
     * Non-null exactly while this tool's filter is registered with the proxy manager; isActive and
     * update rely on that.
     */
    protected CharlesToolFilter filter;

    public AbstractFilterTool(String name) {
        super(name);
    }

    public boolean isActive() {
        return filter != null;
    }

    /**
     * No-op when already active; otherwise switches a selected-hosts configuration to use selected
     * locations before enabling.
     */
    public void activatePreferSelectedHosts() {
        if (isActive())
            return;

        // if this tool supports selected hosts, turn on those and activate
        Configuration config = getConfiguration();
        if (config instanceof SelectedHostsToolConfiguration) {
            ((SelectedHostsToolConfiguration)config).setUseSelectedLocations(true);
        }
        activate(true);
    }

    public void activate(boolean b) {
        EnabledToolConfiguration cfg = (EnabledToolConfiguration) getConfiguration();

        // Only a real change of the enabled flag triggers update and a config save, so repeated
        // calls with the same value do nothing.
        if (cfg.isToolEnabled() != b) {
            cfg.setToolEnabled(b);
            update();
            ctx.saveConfig();
        }
    }

    /**
     * Calculates whether the tool is active and manages the associated filter.
     * Subclasses should override newFilter
     */
    public void update() {
        EnabledToolConfiguration cfg = (EnabledToolConfiguration) getConfiguration();

        if (cfg.isToolEnabled()) {
            // Creates and registers the filter once per activation, so the activated event fires
            // only on the off-to-on transition.
            if (filter == null) {
                filter = newFilter();
                ctx.getProxyManager().addProxyListener(filter);
                fireToolActivated();
            }

            // Runs on every update while enabled, so configuration changes reach an already
            // registered filter.
            filter.update(cfg);
        } else {
            if (filter != null) {
                ctx.getProxyManager().removeProxyListener(filter);
                // Cleared after removal so that a later enable builds a fresh filter.
                filter = null;

                fireToolDeactivated();
            }
        }
    }

    /**
     * Creates a new CharlesToolFilter for the Proxy
     */
    protected abstract CharlesToolFilter newFilter();
}
