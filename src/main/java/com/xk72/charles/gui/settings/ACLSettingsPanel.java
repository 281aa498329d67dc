/*
 * Settings page that edits the access-control list of IP ranges. The table is filled from the
 * current configuration. On save, the rows are written back and the proxy manager is told to
 * reload them.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.AccessControlConfiguration;
import com.xk72.charles.gui.lib.LayoutFactory;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;

public class ACLSettingsPanel extends SettingsPanel {
    /**
     * Holds the edited rows; nothing is written to configuration until save runs.
     */
    private ACLSettingsPanel$ACLTableModel aclTableModel;

    public ACLSettingsPanel() {
        super("Access Control");
        this.setLayout(LayoutFactory.createLayout());
        AccessControlConfiguration config = this.ctx.getConfiguration().getAccessControlConfiguration();
        this.aclTableModel = new ACLSettingsPanel$ACLTableModel(this, config.getIpRanges());
        AddRemoveTableHelper tablePanel = new AddRemoveTableHelper(this.aclTableModel);
        tablePanel.setMaxItems(0);
        tablePanel.getTable().setShowGrid(true);
        tablePanel.setLabel("This access control list determines who can use this Charles instance. The localhost (this machine) is always included. The default access control list is empty, meaning that no one can use Charles except from this computer.\n\nIf you would like to enable other machines to connect to this Charles instance enter IP addresses below, eg. 192.168.2.35. You can also specify subnets, eg. 192.168.2.0/24");
        this.add(tablePanel.getPanel());
    }

    /**
     * Starts a test context so the panel can be shown on its own.
     */
    public static void main(String[] args) {
        com.xk72.charles.CharlesContext.testInstance().start();
        new ACLSettingsPanel().test();
    }

    /**
     * Sets the configuration first so reloadIpRanges sees the new list. Always reports success.
     */
    public boolean save() {
        this.ctx.getConfiguration().getAccessControlConfiguration().setIpRanges(this.aclTableModel.getRows());
        this.ctx.getProxyManager().reloadIpRanges();
        return true;
    }
}
