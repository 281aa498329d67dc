package com.xk72.charles.gui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.lib.IPRange;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each settings dialog as the menus open it: a change made in its panel and confirmed with OK
 * reaches the configuration and the running proxy; a mistake the panel checks for is reported and
 * stored nowhere; Cancel changes nothing. Runs under a display (Xvfb).
 */
public class SettingsDialogsTest {
    /**
     * Configuration is saved to this file, and the tests check that it grows and holds values
     * entered in the dialogs.
     */
    private static File configFile;
    /**
     * One context is shared by every test, so a test that turns on SOCKS, throttling or an
     * external proxy turns it back off in finally.
     */
    private static CharlesContext ctx;

    /** Messages of the option panes shown during a test, which the watcher closes. */
    private final List messages = Collections.synchronizedList(new ArrayList());
    private Thread watcher;
    private volatile boolean watching;
    private SettingsDialog dialog;

    @BeforeClass
    public static void startProgram() throws Exception {
        // createTempFile yields a unique name, and deleting the file and making a directory of
        // that name reuses that name.
        File dir = File.createTempFile("settings", "");
        dir.delete();
        dir.mkdirs();
        configFile = new File(dir, "test.config");
        // The property is set before the context exists.
        System.setProperty("charles.config", configFile.getAbsolutePath());
        ctx = CharlesContext.testInstance();
        // a port chosen at run time, never the fixed default
        ctx.getConfiguration().getProxyConfiguration().setDynamicHTTPPort(true);
        // SOCKS starts off, which proxySettingsStartTheSocksProxyAndSwitchSslDecryption relies on
        // when it asserts that the box is unticked.
        ctx.getConfiguration().getProxyConfiguration().setEnableSOCKSProxy(false);
        ctx.start();
    }

    @AfterClass
    public static void stopProgram() {
        ctx.getProxyManager().stop();
    }

    /**
     * Option panes are modal, so the onEdt call that opens one would not return until it closes.
     * This thread records each pane's message and disposes its dialog so the test can go on.
     */
    @Before
    public void watchOptionPanes() {
        watching = true;
        // These dialogs have already been recorded, so a pane whose dispose is still queued is not
        // counted twice on the next poll.
        final List handled = new ArrayList();
        watcher = new Thread() {
            public void run() {
                while (watching) {
                    Window[] windows = Window.getWindows();
                    for (int i = 0; i < windows.length; i++) {
                        final Window w = windows[i];
                        // Only dialogs holding an option pane are handled; settings dialogs, help
                        // and the host editor are left to the test.
                        if (w instanceof JDialog && w.isShowing() && !handled.contains(w) && !find((JDialog) w, JOptionPane.class).isEmpty()) {
                            handled.add(w);
                            JOptionPane pane = (JOptionPane) find((JDialog) w, JOptionPane.class).get(0);
                            // String.valueOf also records a message that is not a String.
                            messages.add(String.valueOf(pane.getMessage()));
                            // Disposal runs on the event thread, which the modal pane's own event
                            // loop keeps dispatching.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    w.dispose();
                                }
                            });
                        }
                    }
                    try {
                        // The windows are polled every 50 ms.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        // As a daemon thread, a watcher that is still running cannot keep the JVM alive.
        watcher.setDaemon(true);
        watcher.start();
    }

    @After
    public void closeDialog() throws Exception {
        // The watcher is stopped before the next test's @Before starts a new one with its own
        // handled list.
        watching = false;
        // The join waits at most 2 s, and one poll takes about 50 ms.
        watcher.join(2000);
        // The dialog is disposed even when the test failed, so no dialog carries over into the
        // next test.
        onEdt(new Runnable() {
            public void run() {
                if (dialog != null) {
                    dialog.dispose();
                }
            }
        });
    }

    @Test
    public void proxySettingsMoveTheRunningProxyToTheNewPort() throws Exception {
        // The proxy must be listening on this port after OK.
        final int port = freePort();
        onEdt(new Runnable() {
            public void run() {
                dialog = open("Proxy Settings", new ProxySettingsPanel().getPanels());
                SettingsPanel proxies = dialog.panels[0];
                // Index 0 is the first such button on the panel, and startProgram left it ticked,
                // so one click unticks it.
                AbstractButton dynamic = button(proxies, "Use a dynamic port", 0);
                assertTrue(dynamic.isSelected());
                dynamic.doClick();
                // The first plain text field on this panel is the HTTP port, as the assertions
                // below confirm.
                textFields(proxies).get(0).setText("" + port);
                button(dialog, "OK", 0).doClick();
            }
        });
        ProxyConfiguration pc = ctx.getConfiguration().getProxyConfiguration();
        assertFalse(pc.isDynamicHTTPPort());
        assertEquals(port, pc.getPort());
        assertEquals(port, ctx.getProxyManager().getHttpPort());
        // The connection shows that the proxy is actually listening on the new port, not only that
        // the setting changed.
        new Socket(InetAddress.getByName("127.0.0.1"), port).close();
        assertFalse(dialog.isShowing());
        // OK also saves the configuration to the temporary file.
        assertTrue(configFile.length() > 0);
    }

    @Test
    public void proxySettingsStartTheSocksProxyAndSwitchSslDecryption() throws Exception {
        final ProxyConfiguration pc = ctx.getConfiguration().getProxyConfiguration();
        // This is kept so finally can restore SSL decryption to whichever state it started in.
        final boolean decrypt = pc.isDecryptSSL();
        try {
            onEdt(new Runnable() {
                public void run() {
                    dialog = open("Proxy Settings", new ProxySettingsPanel().getPanels());
                    SettingsPanel proxies = dialog.panels[0];
                    AbstractButton socks = button(proxies, "Enable SOCKS Proxy", 0);
                    assertFalse(socks.isSelected());
                    socks.doClick();
                    // The second "Use a dynamic port" button is ticked if it is not already, so
                    // the SOCKS port is chosen at run time.
                    AbstractButton dynamic = button(proxies, "Use a dynamic port", 1);
                    if (!dynamic.isSelected()) {
                        dynamic.doClick();
                    }
                    // Decrypt SSL is on the second tab, and one click flips whatever the current
                    // setting is.
                    button(dialog.panels[1], "Decrypt SSL", 0).doClick();
                    button(dialog, "OK", 0).doClick();
                }
            });
            assertTrue(pc.isEnableSOCKSProxy());
            assertEquals(!decrypt, pc.isDecryptSSL());
            int socksPort = ctx.getProxyManager().getSocksPort();
            assertTrue(socksPort > 0);
            new Socket(InetAddress.getByName("127.0.0.1"), socksPort).close();
        } finally {
            // SOCKS is turned back off and the configuration reapplied so that later tests find no
            // SOCKS listener.
            pc.setEnableSOCKSProxy(false);
            pc.setDecryptSSL(decrypt);
            ctx.getProxyManager().applyProxyConfiguration();
        }
        // -1 is what getSocksPort reports once SOCKS is off.
        assertEquals(-1, ctx.getProxyManager().getSocksPort());
    }

    @Test
    public void proxySettingsRefuseATransparentPortOutOfRange() throws Exception {
        final int[] before = ctx.getConfiguration().getProxyConfiguration().getSocksTransparentHTTPProxyPorts();
        onEdt(new Runnable() {
            public void run() {
                dialog = open("Proxy Settings", new ProxySettingsPanel().getPanels());
                // The third plain text field holds the transparent ports; 70000 is above 65535,
                // the highest TCP port.
                textFields(dialog.panels[0]).get(2).setText("80, 70000");
                button(dialog, "OK", 0).doClick();
            }
        });
        // The range check reports exactly one message, the dialog stays open, and the stored ports
        // stay as they were.
        assertEquals(1, messages.size());
        assertTrue((String) messages.get(0), ((String) messages.get(0)).startsWith("SOCKS Transparent HTTP proxying ports: "));
        assertTrue(dialog.isShowing());
        // The arrays are compared as strings because assertEquals on two int arrays compares
        // identity, not content.
        assertEquals(Arrays.toString(before),
                Arrays.toString(ctx.getConfiguration().getProxyConfiguration().getSocksTransparentHTTPProxyPorts()));
    }

    @Test
    public void recordingSettingsStoreTheSizeLimitAndRefuseAZeroRequestLimit() throws Exception {
        final int maxBefore = ctx.getConfiguration().getRecordingConfiguration().getMaxTransactions();
        onEdt(new Runnable() {
            public void run() {
                dialog = open("Recording Settings", new SettingsPanel[]{new RecordingSettingsPanel()});
                // Field 0 is the request limit and field 1 the size limit; 0 requests is refused
                // while an empty field is accepted.
                List fields = textFields(dialog.panels[0]);
                ((JTextField) fields.get(0)).setText("0");
                ((JTextField) fields.get(1)).setText("25");
                button(dialog, "OK", 0).doClick();
            }
        });
        assertEquals(1, messages.size());
        assertEquals("Max Requests: Value must be empty or greater than 0.", messages.get(0));
        assertEquals(maxBefore, ctx.getConfiguration().getRecordingConfiguration().getMaxTransactions());

        // Clearing the request field lets the same OK succeed, and the 25 typed earlier is still
        // in the size field.
        onEdt(new Runnable() {
            public void run() {
                ((JTextField) textFields(dialog.panels[0]).get(0)).setText("");
                button(dialog, "OK", 0).doClick();
            }
        });
        assertEquals(25, ctx.getConfiguration().getRecordingConfiguration().getLimit());
        // An empty request limit is stored as 0.
        assertEquals(0, ctx.getConfiguration().getRecordingConfiguration().getMaxTransactions());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelChangesNothing() throws Exception {
        final int limit = ctx.getConfiguration().getRecordingConfiguration().getLimit();
        // The limit is set 7 above the current one, and Cancel must keep it from being stored.
        onEdt(new Runnable() {
            public void run() {
                dialog = open("Recording Settings", new SettingsPanel[]{new RecordingSettingsPanel()});
                ((JTextField) textFields(dialog.panels[0]).get(1)).setText("" + (limit + 7));
                button(dialog, "Cancel", 0).doClick();
            }
        });
        assertEquals(limit, ctx.getConfiguration().getRecordingConfiguration().getLimit());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void helpShowsTheSelectedTabsHelpAndEscapeClosesWithoutSaving() throws Exception {
        final int port = ctx.getConfiguration().getProxyConfiguration().getPort();
        onEdt(new Runnable() {
            public void run() {
                dialog = open("Proxy Settings", new ProxySettingsPanel().getPanels());
                // Tab 1 is selected so that Help has to show that panel's help, not the first
                // panel's.
                dialog.tabPane.setSelectedIndex(1);
                button(dialog, "Help", 0).doClick();
            }
        });
        // The Help click returned without blocking, so the window is found by title: the selected
        // panel's title plus " Help".
        final JDialog help = waitForDialog(dialog.panels[1].getTitle() + " Help");
        onEdt(new Runnable() {
            public void run() {
                // Each root pane's "escape" action closes its window: the first closes help, and
                // the second closes the settings dialog after a port change that must not be
                // saved.
                help.getRootPane().getActionMap().get("escape").actionPerformed(null);
                ((JTextField) textFields(dialog.panels[0]).get(0)).setText("" + (port + 1));
                dialog.getRootPane().getActionMap().get("escape").actionPerformed(null);
            }
        });
        assertFalse(help.isShowing());
        assertFalse(dialog.isShowing());
        assertEquals(port, ctx.getConfiguration().getProxyConfiguration().getPort());
    }

    @Test
    public void throttleSettingsApplyAChosenPresetToTheRunningProxy() throws Exception {
        final ThrottlingConfiguration.ThrottlePreset preset = ThrottlingConfiguration.PERMANENT_PRESETS[2];
        try {
            onEdt(new Runnable() {
                public void run() {
                    ThrottleSettingsPanel panel = new ThrottleSettingsPanel();
                    dialog = open("Throttle Settings", new SettingsPanel[]{panel});
                    // The first check box enables throttling, and it starts unticked, as asserted.
                    JCheckBox enable = (JCheckBox) find(panel, JCheckBox.class).get(0);
                    assertFalse(enable.isSelected());
                    enable.doClick();
                    JComboBox presets = (JComboBox) find(panel.globalConfig.getPanel(), JComboBox.class).get(0);
                    presets.setSelectedItem(preset);
                    button(dialog, "OK", 0).doClick();
                }
            });
            ThrottlingConfiguration tc = ctx.getConfiguration().getThrottlingConfiguration();
            // The preset is compared by content, not by identity.
            assertTrue(preset.contentEquals(tc.getGlobalThrottleSetting()));
            assertTrue(ctx.getProxyManager().isThrottling());
        } finally {
            // Throttling is turned off for the following tests even if an assertion failed.
            ctx.getProxyManager().setThrottling(false);
        }
    }

    @Test
    public void throttleSettingsThrottleAnAddedHostWithItsOwnSetting() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                ThrottleSettingsPanel panel = new ThrottleSettingsPanel();
                dialog = open("Throttle Settings", new SettingsPanel[]{panel});
                // enable throttling, only for the selected hosts
                ((JCheckBox) find(panel, JCheckBox.class).get(0)).doClick();
                ((JCheckBox) find(panel, JCheckBox.class).get(1)).doClick();
            }
        });
        // the host editor is a modal dialog of its own
        SwingUtilities.invokeLater(new Runnable() {
            // invokeLater is used instead of onEdt because the modal editor blocks until it
            // closes, and the test thread has to stay free to find it.
            public void run() {
                button(dialog, "Add", 0).doClick();
            }
        });
        // The test polls until Edit Host is showing; the editor's modal event loop lets the next
        // onEdt call run.
        final JDialog editor = waitForDialog("Edit Host");
        onEdt(new Runnable() {
            public void run() {
                // Fields 0 and 1 are host and port, and the throttle fields follow in the order
                // bandwidth down and up, utilisation down and up, latency, MTU, so 2 + 4 is
                // latency.
                List fields = textFields(editor);
                // host and port of the location, then the throttle values
                ((JTextField) fields.get(0)).setText("www.example.test");
                ((JTextField) fields.get(2 + 4)).setText("250");
                button(editor, "OK", 0).doClick();
            }
        });
        // This separate call comes after the editor has closed.
        onEdt(new Runnable() {
            public void run() {
                button(dialog, "OK", 0).doClick();
            }
        });
        try {
            ThrottlingConfiguration tc = ctx.getConfiguration().getThrottlingConfiguration();
            List hosts = tc.getHosts().getList();
            assertEquals(1, hosts.size());
            ThrottlingConfiguration.ThrottleHost host = (ThrottlingConfiguration.ThrottleHost) hosts.get(0);
            // The pattern is only checked to contain the host name, not to equal it.
            assertTrue(host.getPattern(), host.getPattern().indexOf("www.example.test") != -1);
            assertEquals(250, host.getThrottle().getLatency());
            assertTrue(tc.isSelectedHosts());
            assertTrue(ctx.getProxyManager().isThrottling());
        } finally {
            ctx.getProxyManager().setThrottling(false);
        }
    }

    @Test
    public void throttleSettingsRefuseALatencyThatIsNotANumber() throws Exception {
        // This is kept to check by identity that the refused OK did not replace the setting.
        final ThrottlingConfiguration.ThrottleSetting before = ctx.getConfiguration().getThrottlingConfiguration().getGlobalThrottleSetting();
        onEdt(new Runnable() {
            public void run() {
                ThrottleSettingsPanel panel = new ThrottleSettingsPanel();
                dialog = open("Throttle Settings", new SettingsPanel[]{panel});
                // bandwidth down and up, utilisation down and up, latency, MTU
                ((JTextField) textFields(panel.globalConfig.getPanel()).get(4)).setText("soon");
                button(dialog, "OK", 0).doClick();
            }
        });
        // There is exactly this one message, so no other check in the dialog objected.
        assertEquals(Arrays.asList(new String[]{"Round-trip Latency: Please enter a valid whole number."}), messages);
        assertTrue(before == ctx.getConfiguration().getThrottlingConfiguration().getGlobalThrottleSetting());
    }

    @Test
    public void accessControlAdmitsAnAddedRangeAndRefusesAnEmptyOne() throws Exception {
        final InetAddress member = InetAddress.getByAddress(new byte[]{(byte) 192, 0, 2, 7});
        onEdt(new Runnable() {
            public void run() {
                dialog = open("Access Control Settings", new SettingsPanel[]{new ACLSettingsPanel()});
                // the help paragraph spans the dialog rather than wrapping into a narrow column
                JTextArea help = (JTextArea) find(dialog, JTextArea.class).get(0);
                assertTrue(help.getWidth() + "x" + help.getHeight(), help.getWidth() > help.getHeight());
                JTable table = (JTable) find(dialog, JTable.class).get(0);
                // Add may start editing the new row; cancelling that edit keeps the editor from
                // writing over the value set on the model.
                button(dialog, "Add", 0).doClick();
                if (table.isEditing()) {
                    table.getCellEditor().cancelCellEditing();
                }
                int row = table.getRowCount() - 1;
                // An empty address is refused at once, with a message, before OK is pressed.
                table.getModel().setValueAt("", row, 0);
            }
        });
        assertEquals(1, messages.size());
        assertTrue((String) messages.get(0), ((String) messages.get(0)).startsWith("Please enter an IP address or subnet"));

        onEdt(new Runnable() {
            public void run() {
                JTable table = (JTable) find(dialog, JTable.class).get(0);
                // The new row is still the last one, and a valid range there replaces the empty
                // value.
                table.getModel().setValueAt("192.0.2.0/24", table.getRowCount() - 1, 0);
                button(dialog, "OK", 0).doClick();
            }
        });
        assertTrue(ctx.getConfiguration().getAccessControlConfiguration().getIpRanges().contains(new IPRange("192.0.2.0/24")));
        // The running proxy admits an address in the range, not only the stored list.
        assertTrue(ctx.getProxyManager().isAddressAllowed(member));
    }

    @Test
    public void externalProxySettingsRouteRequestsThroughTheUpstreamProxy() throws Exception {
        // This local listening socket plays the upstream proxy on a port the system picks.
        final ServerSocket upstream = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // accept gives up after 10 s instead of hanging the test.
        upstream.setSoTimeout(10000);
        try {
            onEdt(new Runnable() {
                public void run() {
                    ExternalProxySettingsPanel panel = new ExternalProxySettingsPanel();
                    dialog = open("External Proxy Settings", new SettingsPanel[]{panel});
                    button(panel, "Enable External Proxies", 0).doClick();
                    // With row 0 of the protocols table selected, the host and port fields edit
                    // the http entry, which is read back below.
                    panel.protocolsTable.getSelectionModel().setSelectionInterval(0, 0);
                    panel.fProxyHost.setText("127.0.0.1");
                    panel.fProxyPort.setText("" + upstream.getLocalPort());
                    // the bypass list would keep localhost away from the upstream proxy
                    ((JTextArea) find(panel, JTextArea.class).get(0)).setText("");
                    button(dialog, "OK", 0).doClick();
                }
            });
            ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl http =
                    ctx.getConfiguration().getExternalProxyConfiguration().getConfiguration("http");
            assertTrue(ctx.getConfiguration().getExternalProxyConfiguration().isEnabled());
            assertEquals("127.0.0.1", http.getHost());
            assertEquals(upstream.getLocalPort(), http.getPort());

            Socket client = new Socket(InetAddress.getByName("127.0.0.1"), ctx.getProxyManager().getHttpPort());
            client.setSoTimeout(10000);
            try {
                OutputStream out = client.getOutputStream();
                // The request is expected to arrive at the upstream socket, not at port 9, and
                // ISO-8859-1 writes one byte per character.
                out.write("GET http://localhost:9/path HTTP/1.0\r\nHost: localhost:9\r\n\r\n".getBytes("ISO-8859-1"));
                out.flush();
                // This blocks until the proxy connects upstream, or fails after 10 s.
                Socket seen = upstream.accept();
                seen.setSoTimeout(10000);
                String request = readHead(seen.getInputStream());
                // The upstream proxy receives the absolute URI, and any HTTP/1.x version is
                // accepted.
                assertTrue(request, request.startsWith("GET http://localhost:9/path HTTP/1."));
                // Content-Length 8 is the length of "upstream", and closing the socket with
                // Connection: close lets readAll on the client reach end of stream.
                seen.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 8\r\nConnection: close\r\n\r\nupstream".getBytes("ISO-8859-1"));
                seen.close();
                String response = readAll(client.getInputStream());
                assertTrue(response, response.startsWith("HTTP/1."));
                assertTrue(response, response.endsWith("upstream"));
            } finally {
                client.close();
            }
        } finally {
            upstream.close();
            // External proxies are disabled again and reapplied whatever the assertions did.
            ctx.getConfiguration().getExternalProxyConfiguration().setEnabled(false);
            ctx.getProxyManager().applyExternalProxy();
        }
    }

    @Test
    public void preferencesStoreFontSizeViewerAndStartupChoices() throws Exception {
        final boolean checkUpdates = ctx.getConfiguration().getStartupConfiguration().isCheckUpdates();
        onEdt(new Runnable() {
            public void run() {
                dialog = open("Charles Preferences", new SettingsPanel[]{
                        new UISettingsPanel(), new ViewersSettingsPanel(), new StartupSettingsPanel(), new PromptsSettingsPanel()});
                // The third combo box on the UI panel is the font size, as the assertion below
                // confirms.
                JComboBox size = (JComboBox) find(dialog.panels[0], JComboBox.class).get(2);
                size.setSelectedItem(new Integer(14));
                ViewersSettingsPanel viewers = (ViewersSettingsPanel) dialog.panels[1];
                // Line wrap is ticked first, so the next step shows that turning on line numbers
                // unticks and disables it.
                viewers.bLineWrap.setSelected(true);
                viewers.bShowLineNumbers.doClick();
                assertFalse(viewers.bLineWrap.isSelected());
                assertFalse(viewers.bLineWrap.isEnabled());
                button(dialog.panels[2], "Check for Updates", 0).doClick();
                button(dialog, "OK", 0).doClick();
            }
        });
        assertEquals(new Integer(14), ctx.getConfiguration().getUserInterfaceConfiguration().getDisplayFontSize());
        assertTrue(ctx.getConfiguration().getUserInterfaceConfiguration().isShowLineNumbers());
        assertFalse(ctx.getConfiguration().getUserInterfaceConfiguration().isLineWrap());
        assertEquals(!checkUpdates, ctx.getConfiguration().getStartupConfiguration().isCheckUpdates());
        // the look and feel change is announced
        assertEquals(1, messages.size());
    }

    @Test
    public void sequenceSettingsStoreTheRowLimit() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                dialog = open("Sequence Settings", new SettingsPanel[]{new SequenceSettingsPanel()});
                ((JTextField) textFields(dialog.panels[0]).get(0)).setText("50");
                button(dialog, "OK", 0).doClick();
            }
        });
        assertEquals(50, ctx.getConfiguration().getUserInterfaceConfiguration().getIntProperty("sequence.maxTransactions", 0));
    }

    @Test
    public void webInterfaceSettingsEnableRemoteControlForAUser() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                dialog = open("Web Interface Settings", new SettingsPanel[]{new RemoteControlSettingsPanel()});
                AbstractButton anonymous = button(dialog, "Allow Anonymous Access", 0);
                // Anonymous access stays disabled until the web interface is enabled.
                assertFalse(anonymous.isEnabled());
                button(dialog, "Enable Web Interface", 0).doClick();
                assertTrue(anonymous.isEnabled());
                JTable users = (JTable) find(dialog, JTable.class).get(0);
                button(dialog, "Add", 0).doClick();
                // Row 0 is the user added just now; the store holds exactly one user afterwards.
                users.getModel().setValueAt("alice", 0, 0);
                users.getModel().setValueAt("secret", 0, 1);
                button(dialog, "OK", 0).doClick();
            }
        });
        assertTrue(ctx.getConfiguration().getRemoteControlConfiguration().isEnabled());
        List users = ctx.getConfiguration().getRemoteControlConfiguration().getUsers();
        assertEquals(1, users.size());
        // Each user is stored as a name and password pair of strings.
        assertEquals("[alice, secret]", Arrays.toString((String[]) users.get(0)));
        // and it is saved
        assertTrue(new String(Files.readAllBytes(configFile.toPath()), "ISO-8859-1").indexOf("alice") != -1);
    }

    // helpers

    private static SettingsDialog open(String title, SettingsPanel[] panels) {
        SettingsDialog d = new SettingsDialog((Frame) null, title, panels);
        d.setVisible(true);
        return d;
    }

    private static JDialog waitForDialog(String title) throws Exception {
        // The test polls up to 200 times at 50 ms, about 10 s, before failing.
        for (int i = 0; i < 200; i++) {
            Window[] windows = Window.getWindows();
            for (int w = 0; w < windows.length; w++) {
                if (windows[w] instanceof JDialog && windows[w].isShowing() && title.equals(((JDialog) windows[w]).getTitle())) {
                    return (JDialog) windows[w];
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    private static int freePort() throws Exception {
        // Port 0 makes the system pick a free port, and the socket is closed again so the proxy
        // can bind that port.
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /** The components of the given type under c, in the order they were added. */
    private static List find(Container c, Class type) {
        List found = new ArrayList();
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                found.add(children[i]);
            }
            // Every Swing component is a Container, so the search reaches every level, listing
            // each component before its descendants and those before its later siblings.
            if (children[i] instanceof Container) {
                found.addAll(find((Container) children[i], type));
            }
        }
        return found;
    }

    private static List<JTextField> textFields(Container c) {
        List fields = find(c, JTextField.class);
        List<JTextField> plain = new ArrayList<JTextField>();
        for (int i = 0; i < fields.size(); i++) {
            // combo box editors are text fields too
            if (SwingUtilities.getAncestorOfClass(JComboBox.class, (Component) fields.get(i)) == null) {
                plain.add((JTextField) fields.get(i));
            }
        }
        return plain;
    }

    private static AbstractButton button(Container c, String text, int index) {
        List buttons = find(c, AbstractButton.class);
        int n = 0;
        for (int i = 0; i < buttons.size(); i++) {
            AbstractButton b = (AbstractButton) buttons.get(i);
            // The && means n counts only buttons with this text, so index 0 picks the first of
            // them, 1 the second.
            if (text.equals(b.getText()) && n++ == index) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static String readHead(InputStream in) throws Exception {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) != -1) {
            // Each byte becomes one char, matching the ISO-8859-1 bytes the tests write.
            sb.append((char) c);
            // Reading stops at the blank line that ends the headers, leaving any body unread.
            if (sb.length() >= 4 && sb.substring(sb.length() - 4).equals("\r\n\r\n")) {
                break;
            }
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws Exception {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) != -1) {
            sb.append((char) c);
        }
        return sb.toString();
    }
}
