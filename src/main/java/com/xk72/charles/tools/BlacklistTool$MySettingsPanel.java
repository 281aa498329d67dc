/*
 * Settings panel for the blacklist tool. It adds a location table, filled from the configured
 * patterns, below the mode panel and tethers the table to the mode control. On save it writes the
 * table rows back as a new pattern configuration and then refreshes the tool.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.lib.LocationTable;
import com.xk72.charles.tools.gui.EnabledToolSettingsPanel;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;

class BlacklistTool$MySettingsPanel extends EnabledToolSettingsPanel
{
    private LocationTable hostsTable;
    final BlacklistTool tool;

    public BlacklistTool$MySettingsPanel(BlacklistTool blacklistTool, String name)
    {
        super(name, CharlesContext.getInstance().getBundle().getString("tools.Blacklist.blurb"));
        this.tool = blacklistTool;
        setHelp(this.ctx.getBundle().getString("tools.Blacklist.help"));
        init();
    }

    protected EnabledToolConfiguration getConfiguration()
    {
        // Hands the base panel the object the tool reports as its configuration, so the base
        // panel's edits and this panel's location edits go to the same place.
        return (BlacklistTool$BlacklistConfiguration)this.tool.getConfiguration();
    }

    protected void afterModePanel()
    {
        BlacklistTool$BlacklistConfiguration configuration = (BlacklistTool$BlacklistConfiguration)getConfiguration();

        this.hostsTable = new LocationTable(configuration.getLocations().getLocationPatterns());
        this.hostsTable.setBorderTitle(this.ctx.getBundle().getString("tools.gen.locations.name"));

        this.pMode.tether(this.hostsTable);

        add(this.hostsTable.getPanel());
    }

    public boolean save()
    {
        BlacklistTool$BlacklistConfiguration configuration = (BlacklistTool$BlacklistConfiguration)getConfiguration();

        // Replaces the whole location set with the table's current rows rather than editing the
        // old patterns in place.
        configuration.setLocations(new LocationPatternConfiguration(this.hostsTable.getTableModel().getRows()));

        super.save();

        // Runs after super.save(), so the tool refreshes from both the new locations and whatever
        // the base panel stored.
        this.tool.update();

        return true;
    }
}
