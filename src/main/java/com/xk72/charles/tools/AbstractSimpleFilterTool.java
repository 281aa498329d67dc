/*
 * Extends the filter base so a tool can limit its filter to chosen hosts. The
 * SelectedHostsToolConfiguration holds the enabled flag, a use-selected-locations flag and a
 * location list. The settings panel and the select and deselect methods edit these values. Filters
 * call isActiveFor for each proxy event to decide whether to act, and each change goes through
 * update and then saveConfig.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.lib.LocationPatterns;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;
import com.xk72.proxy.ProxyEvent;

/**
 * A base implementation of a CharlesTool that registers a filter when enabled that is designed to change the behavior
 * of the proxy and can vary when active.
 */
public abstract class AbstractSimpleFilterTool extends AbstractFilterTool implements HostSelectingTool {
    public AbstractSimpleFilterTool(String name) {
        super(name);
    }

    public SettingsPanel getSettingsPanel() {
        return new AbstractSimpleFilterTool$MySettingsPanel(this, getName(), getBlurb());
    }

    public boolean hasSettingsPanel() {
        return true;
    }

    protected Configuration newConfiguration() {
        return new SelectedHostsToolConfiguration();
    }

    /**
     * Requires the filter to be registered. When the tool is limited to selected locations, an
     * empty location list reports inactive even though the filter stays installed.
     */
    public boolean isActive() {
        if (!super.isActive()) {
            return false;
        }

        SelectedHostsToolConfiguration cfg = (SelectedHostsToolConfiguration) getConfiguration();

        if (!cfg.isToolEnabled() || !cfg.isUseSelectedLocations()) {
            return true;
        }

        return !cfg.getLocations().isEmpty();
    }

    /**
     * Update and saveConfig run only when the configuration's selectLocation returns true;
     * otherwise nothing is refreshed or saved and false is returned.
     */
    public boolean selectLocation(String scheme, String host, int port, String path) {
        SelectedHostsToolConfiguration cfg = (SelectedHostsToolConfiguration) getConfiguration();
        boolean result = cfg.selectLocation(scheme, host, port, path);
        if (result) {
            update();
            ctx.saveConfig();
            return true;
        } else {
            return false;
        }
    }

    public boolean deselectLocation(String scheme, String host, int port, String path) {
        SelectedHostsToolConfiguration cfg = (SelectedHostsToolConfiguration) getConfiguration();
        boolean result = cfg.deselectLocation(scheme, host, port, path);
        if (result) {
            update();
            ctx.saveConfig();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ignores the enabled and mode flags and only tests the location against the stored patterns.
     */
    public boolean isSelectedLocation(String scheme, String host, int port, String path) {
        SelectedHostsToolConfiguration cfg = (SelectedHostsToolConfiguration) getConfiguration();
        return LocationPatterns.matches(scheme, host, port, path, cfg.getLocations().getLocationPatterns());
    }

    /**
     * Returns true if the filter should do anything for the given event.
     */
    protected boolean isActiveFor(ProxyEvent event) {
        SelectedHostsToolConfiguration cfg = (SelectedHostsToolConfiguration) getConfiguration();

        // With the tool off or not limited to selected locations, every event qualifies. Otherwise
        // the event's protocol, host, port (or its default) and path must match a stored pattern.
        if (!cfg.isToolEnabled() || !cfg.isUseSelectedLocations()) {
            return true;
        }

        return LocationPatterns.matches(event.getProtocol(),
                event.getHost(),
                event.getPortOrDefault(),
                event.getPath(),
                cfg.getLocations().getLocationPatterns());
    }

    /**
     * The blurb and help text feed the settings panel built in getSettingsPanel.
     */
    protected abstract String getBlurb();

    protected abstract String getHelp();
}
