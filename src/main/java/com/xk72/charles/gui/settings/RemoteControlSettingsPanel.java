/*
 * Edits the web interface settings: an on/off flag, an anonymous-access flag, and a user list. The
 * user table model is built from the configured users. Both checkboxes share one listener.
 * refreshAnonymousAccessState greys out the anonymous option while the interface is off. save
 * copies both flags and the table rows back into the configuration.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.RemoteControlConfiguration;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.LayoutFactory;

import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class RemoteControlSettingsPanel extends SettingsPanel {

    private RemoteControlSettingsPanel$RemoteControlTableModel remoteControlTableModel;

    private JCheckBox bEnabled = new JCheckBox("Enable Web Interface");
    private JCheckBox bAllowAnonymous = new JCheckBox("Allow Anonymous Access");
    private AddRemoveTableHelper tUsers;

    /**
     * One listener instance, built with this panel, is registered on both checkboxes.
     */
    private ActionListener myEnabledActionListener = new EnableToggleListener(this);

    public RemoteControlSettingsPanel() {
        super("Web Interface");

        RemoteControlConfiguration configuration = ctx.getConfiguration().getRemoteControlConfiguration();
        remoteControlTableModel = new RemoteControlSettingsPanel$RemoteControlTableModel(this, configuration.getUsers());

        bEnabled.setSelected(configuration.isEnabled());
        bAllowAnonymous.setSelected(configuration.isAllowAnonymous());
        tUsers = new AddRemoveTableHelper(remoteControlTableModel);

        // tweak the table
        tUsers.setMaxItems(0);
        tUsers.getTable().setShowGrid(true);

        // Called once here so the anonymous checkbox starts enabled or disabled to match the
        // loaded flag, before any click.
        refreshAnonymousAccessState();

        bEnabled.addActionListener(myEnabledActionListener);
        bAllowAnonymous.addActionListener(myEnabledActionListener);

        setLayout(LayoutFactory.createPanelLayout());

        add(LayoutFactory.createDescription("The Web Interface lets you control Charles using your web browser. You can access the Web Interface at http://control.charles/ when Charles is running. You can enable this feature and configure access control below."));

        add(bEnabled);
        add(bAllowAnonymous);

        JPanel tPanel = tUsers.getPanel();
        tPanel.setBorder(LayoutFactory.createTitledBorder("Users"));
        add(tPanel);
    }

    /**
     * This only disables the anonymous checkbox. Its selection is kept.
     */
    final void refreshAnonymousAccessState () {
        // configure whether access can be opened to anonymous users
        boolean enabled = bEnabled.isSelected();
        bAllowAnonymous.setEnabled(enabled);
    }

    public boolean save() {
        RemoteControlConfiguration configuration = ctx.getConfiguration().getRemoteControlConfiguration();
        configuration.setEnabled(bEnabled.isSelected());
        // The stored value follows the checkbox even while the interface is switched off, because
        // disabling the checkbox does not clear it.
        configuration.setAllowAnonymous(bAllowAnonymous.isSelected());
        configuration.setUsers(remoteControlTableModel.getRows());
        return true;
    }
}
