/*
 * Settings page for upstream proxies, with one entry each for HTTP, HTTPS and SOCKS. It keeps a
 * mutable working copy of each protocol's settings, and the host, port and credential fields edit
 * whichever copy belongs to the selected table row. Changing the row first saves the fields into
 * the copy being left, then loads the new one. save flushes the fields, writes all copies, the
 * enabled flag and the bypass list back, and applies them. updateForm enables or disables controls
 * from the two checkboxes.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl;
import com.xk72.charles.gui.lib.TableColumnSetup;
import com.xk72.charles.lib.DomainListFormat;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class ExternalProxySettingsPanel extends SettingsPanel {
    /**
     * These three arrays run in parallel: index i is table row i, its label and its heading, and
     * configs[i].
     */
    static final String[] protocols = new String[]{"http", "https", "socks"};
    static final String[] protocolLabels = new String[]{"Web Proxy (HTTP)", "Secure Web Proxy (HTTPS)", "SOCKS Proxy"};
    static final String[] protocolHeadings = new String[]{"Web Proxy Server", "Secure Web Proxy Server", "SOCKS Proxy Server"};
    /**
     * Working copies, one per protocol, in the same order as protocols; edits stay here until save
     * runs.
     */
    ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl[] configs;
    /**
     * The copy whose values are currently in the fields. It is null until the first loadConfig, so
     * the first save of the fields does nothing.
     */
    ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl editingConfig;
    JLabel lProxyHeading = new JLabel();
    JTextField fProxyHost;
    JTextField fProxyPort;
    JCheckBox bRequiresAuthentication;
    JLabel lProxyUsername;
    JLabel lProxyPassword;
    JTextField fProxyUsername;
    JPasswordField fProxyPassword;
    private JLabel lExternalProxyBypass;
    private JTextArea fExternalProxyBypass;
    private JCheckBox bEnabled;
    private JLabel lProtocolsTable;
    JTable protocolsTable;
    /**
     * String.class and Boolean.class, obtained lazily from an array's component type and cached
     * here.
     */
    private static Class stringClass;
    private static Class booleanClass;

    public ExternalProxySettingsPanel() {
        super("External Proxies");
        this.fProxyHost = new JTextField(10);
        this.fProxyPort = new JTextField(4);
        this.bRequiresAuthentication = new JCheckBox("Use Basic Authentication");
        this.lProxyUsername = new JLabel("Username:");
        this.lProxyPassword = new JLabel("Password:");
        this.fProxyUsername = new JTextField(10);
        this.fProxyPassword = new JPasswordField(10);
        this.lExternalProxyBypass = new JLabel("Bypass external proxies for the following Hosts & Domains:");
        this.fExternalProxyBypass = new JTextArea(4, 20);
        this.bEnabled = new JCheckBox("Enable External Proxies");
        this.lProtocolsTable = new JLabel("Select a protocol to configure:");
        ExternalProxyConfiguration epc = this.ctx.getConfiguration().getExternalProxyConfiguration();
        // Sized from protocols, so the configs array and the three parallel arrays always have the
        // same length.
        this.configs = new ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl[protocols.length];

        for (int i = 0; i < protocols.length; ++i) {
            this.configs[i] = epc.getConfiguration(protocols[i]).getMutable();
        }

        this.bEnabled.setSelected(epc.isEnabled());
        this.fExternalProxyBypass.setText(DomainListFormat.format(epc.getBypassDomains()));
        this.bEnabled.addActionListener(new EnabledToggleListener(this));
        this.protocolsTable = new JTable(new ExternalProxySettingsPanel$ProxyTypesTableModel(this));
        this.protocolsTable.setPreferredScrollableViewportSize(new Dimension(100, 50));
        this.protocolsTable.setTableHeader(null);
        this.protocolsTable.setRowSelectionAllowed(true);
        // Mode 0 is ListSelectionModel.SINGLE_SELECTION, so exactly one protocol is edited at a
        // time.
        this.protocolsTable.getSelectionModel().setSelectionMode(0);
        this.protocolsTable.setShowGrid(false);
        this.protocolsTable.getColumnModel().getColumn(0).setMaxWidth(30);
        this.protocolsTable.getSelectionModel().addListSelectionListener(new ProtocolSelectionListener(this));
        TableColumnSetup.install(this.protocolsTable, stringClass == null ? (stringClass = (new String[0]).getClass().getComponentType()) : stringClass);
        TableColumnSetup.install(this.protocolsTable, booleanClass == null ? (booleanClass = (new Boolean[0]).getClass().getComponentType()) : booleanClass);
        this.bRequiresAuthentication.addChangeListener(new AuthToggleListener(this));
        this.setLayout(new MigLayout("wrap, fill", "[grow, fill]20lp[grow, fill]", "[]u[grow,fill]u[]r[]"));
        this.add(this.bEnabled, "span");
        JPanel panel1 = new JPanel(new MigLayout("wrap, fill, ins 0", "[fill, grow]", "[]r[fill, grow]"));
        panel1.add(this.lProtocolsTable);
        panel1.add(new JScrollPane(this.protocolsTable));
        this.add(panel1);
        JPanel panel = new JPanel(new MigLayout("wrap, fill, ins 0", "[]r[grow,fill]", "[][][][][]"));
        panel.add(this.lProxyHeading, "span");
        panel.add(this.fProxyHost, "split 3,span,gapafter 5,grow 1");
        panel.add(new JLabel(":"), "gapafter 5");
        panel.add(this.fProxyPort);
        panel.add(this.bRequiresAuthentication, "span");
        panel.add(this.lProxyUsername, "label");
        panel.add(this.fProxyUsername);
        panel.add(this.lProxyPassword, "label");
        panel.add(this.fProxyPassword);
        this.add(panel);
        this.add(this.lExternalProxyBypass, "span");
        this.add(this.fExternalProxyBypass, "span");
        // Sets control states before the first row is selected, so the form starts out matching
        // the enabled checkbox.
        this.updateForm();
        // Selecting row 0 after the selection listener is registered notifies that listener, so
        // the selection takes effect.
        this.protocolsTable.getSelectionModel().setSelectionInterval(0, 0);
    }

    public static void main(String[] args) {
        com.xk72.charles.CharlesContext.testInstance().start();
        new ExternalProxySettingsPanel().test();
    }

    /**
     * Username and password controls are enabled only when external proxies are enabled and
     * authentication is ticked; every other control follows the enabled checkbox alone.
     */
    protected void updateForm() {
        boolean enabled = this.bEnabled.isSelected();
        this.lExternalProxyBypass.setEnabled(enabled);
        this.fExternalProxyBypass.setEnabled(enabled);
        this.lProtocolsTable.setEnabled(enabled);
        this.protocolsTable.setEnabled(enabled);
        this.lProxyHeading.setEnabled(enabled);
        this.fProxyHost.setEnabled(enabled);
        this.fProxyPort.setEnabled(enabled);
        this.bRequiresAuthentication.setEnabled(enabled);
        this.lProxyUsername.setEnabled(enabled ? this.bRequiresAuthentication.isSelected() : false);
        this.lProxyPassword.setEnabled(enabled ? this.bRequiresAuthentication.isSelected() : false);
        this.fProxyUsername.setEnabled(enabled ? this.bRequiresAuthentication.isSelected() : false);
        this.fProxyPassword.setEnabled(enabled ? this.bRequiresAuthentication.isSelected() : false);
    }

    /**
     * The fields are saved to the previous copy before they are overwritten; without this, edits
     * to the protocol being left would be lost. editingConfig is reassigned last, so that save
     * goes to the old copy and not the new one.
     */
    void loadConfig(int row) {
        this.saveEditingConfig();
        this.lProxyHeading.setText(protocolHeadings[row]);
        ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl pc = this.configs[row];
        this.fProxyHost.setText(pc.getHost());
        // A port of 0 or below is shown as an empty field; 8080 is shown as "8080".
        this.fProxyPort.setText(pc.getPort() > 0 ? (new StringBuffer()).append("").append(pc.getPort()).toString() : "");
        this.bRequiresAuthentication.setSelected(pc.isRequiresAuthentication());
        this.fProxyUsername.setText(pc.getUsername());
        this.fProxyPassword.setText(pc.getPassword());
        this.editingConfig = pc;
    }

    final void saveEditingConfig() {
        if (this.editingConfig != null) {
            this.editingConfig.setHost(this.fProxyHost.getText());

            try {
                // A port that cannot be parsed, such as an empty field or "abc", is stored as 0,
                // which loadConfig then shows as blank.
                this.editingConfig.setPort(Integer.parseInt(this.fProxyPort.getText()));
            } catch (Exception e) {
                this.editingConfig.setPort(0);
            }

            this.editingConfig.setRequiresAuthentication(this.bRequiresAuthentication.isSelected());
            this.editingConfig.setUsername(this.fProxyUsername.getText());
            // JPasswordField hands back a char array, which is turned into a String for the
            // configuration.
            this.editingConfig.setPassword(new String(this.fProxyPassword.getPassword()));
        }

    }

    /**
     * The visible protocol's edits exist only in the fields, so they are saved into their copy
     * before the copies are written out. applyExternalProxy runs after every setting is in place.
     * Always reports success.
     */
    public boolean save() {
        this.saveEditingConfig();
        ExternalProxyConfiguration epc = this.ctx.getConfiguration().getExternalProxyConfiguration();

        for (int i = 0; i < protocols.length; ++i) {
            epc.setConfiguration(protocols[i], this.configs[i]);
        }

        epc.setEnabled(this.bEnabled.isSelected());
        epc.setBypassDomains(DomainListFormat.parse(this.fExternalProxyBypass.getText()));
        this.ctx.getProxyManager().applyExternalProxy();
        return true;
    }
}
