package com.xk72.charles.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.session.AbstractSessionFrame;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.validator.ValidatorTransaction;
import com.xk72.charles.validator.gui.ValidatorSessionFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the program as Main does (splash, context, registration check, main window) with the proxy
 * on a free loopback port, and drives the main window's session jobs with real requests sent
 * through the proxy to a small server on loopback. Needs a display (for example xvfb-run).
 */
public class MainWindowTest {
    /**
     * Holds the configuration file and every saved or exported file, apart from any user setup.
     */
    private static File tempDir;
    private static HttpServer server;
    private static CharlesContext ctx;
    private static CharlesFrame frame;
    private static Object startFrame;
    private static boolean startSessionEmpty;
    private static Session startRecordingSession;

    /**
     * Order matters here. The configuration path is set before the context exists. Settings change
     * between init and start so the proxy starts with them. The starting state is captured at
     * once, because later tests switch windows and the recording session.
     */
    @BeforeClass
    public static void start() throws Exception {
        // Without a display the class is skipped rather than failed. The AfterClass method copes
        // with the fields still being null.
        assumeFalse(GraphicsEnvironment.isHeadless());
        // createTempFile reserves a unique name, and delete plus mkdirs turn that name into a
        // directory.
        tempDir = File.createTempFile("mainwindow", "");
        tempDir.delete();
        tempDir.mkdirs();
        // Set before the context is created, so the configuration lives in the temp directory.
        System.setProperty("charles.config", new File(tempDir, "test.config").getPath());

        // Port 0 takes any free loopback port. Every path is answered with "hello " plus the path,
        // as text/html for ".html" paths (the validator test needs a page) and as text/plain
        // otherwise.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = ("hello " + exchange.getRequestURI().getPath()).getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", exchange.getRequestURI().getPath().endsWith(".html") ? "text/html" : "text/plain");
                // The body always starts with "hello ", so its length is never 0, which HttpServer
                // would take to mean chunked.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();

        // Set as Main sets it, and closed only once the proxy has started.
        Main.splashWindow = new SplashWindow();
        ctx = new ApplicationContext();
        ctx.init();
        // A dynamic port avoids needing a fixed one. The proxy's actual port is read back from the
        // proxy manager.
        ctx.getConfiguration().getProxyConfiguration().setDynamicHTTPPort(true);
        ctx.getConfiguration().getProxyConfiguration().setEnableSOCKSProxy(false);
        // Startup always opens a new session. The update check at startup is off (its own test
        // drives one), and the clear and save prompts are off so no modal dialog blocks the event
        // thread.
        ctx.getConfiguration().getStartupConfiguration().setNewSession(true);
        ctx.getConfiguration().getStartupConfiguration().setCheckUpdates(false);
        ctx.getConfiguration().getUserInterfaceConfiguration().setPromptToClearSession(false);
        ctx.getConfiguration().getUserInterfaceConfiguration().setPromptToSaveSessions(false);
        ctx.start();
        Main.splashWindow.close();
        frame = new CharlesFrame(ctx);
        // Lets the events queued while the window was built run, so the selected frame is settled.
        flushEvents();
        startFrame = frame.getSelectedFrame();
        if (startFrame instanceof SessionFrame) {
            startSessionEmpty = ((SessionFrame) startFrame).getSession().getChildren().isEmpty();
        }
        startRecordingSession = ctx.getProxyManager().getRecordingSession();
    }

    @AfterClass
    public static void stop() {
        // Each part is guarded because start may have ended early.
        if (ctx != null) {
            ctx.getProxyManager().stop();
        }
        if (frame != null) {
            frame.dispose();
        }
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void startsWithEmptyRecordingSessionAndListeningProxy() throws Exception {
        assertSame(frame, CharlesFrame.getInstance());
        assertTrue(frame.isVisible());
        assertTrue(ctx.getProxyManager().getHttpPort() > 0);
        assertTrue(startFrame instanceof SessionFrame);
        assertTrue(startSessionEmpty);
        assertSame(((SessionFrame) startFrame).getSession(), startRecordingSession);
    }

    @Test
    public void requestThroughProxyShowsInStructureAndSequence() throws Exception {
        final SessionFrame sessionFrame = currentSessionFrame();
        assertEquals("hello /shown", get("/shown"));
        final Transaction transaction = waitForTransaction(sessionFrame.getSession(), "/shown");
        flushEvents();

        // the host shows once as a top-level row of the structure tree, before anything is selected
        ModelNode host = transaction;
        while (host.getParent() != sessionFrame.getSession()) {
            host = host.getParent();
        }
        final ModelNode shownHost = host;
        // Reads the tree on the event thread. Exactly one row must hold the host node.
        assertEquals(Integer.valueOf(1), onEventThread(new Callable() {
            public Object call() {
                JTree tree = (JTree) sessionFrame.activeNavigator().getComponent();
                int rows = 0;
                for (int i = 0; i < tree.getRowCount(); i++) {
                    Object last = tree.getPathForRow(i).getLastPathComponent();
                    if (((DefaultMutableTreeNode) last).getUserObject() == shownHost) {
                        rows++;
                    }
                }
                return Integer.valueOf(rows);
            }
        }));

        assertEquals(Boolean.TRUE, onEventThread(new Callable() {
            public Object call() {
                return Boolean.valueOf(sessionFrame.select(transaction));
            }
        }));

        // the sequence shows as a table by default and as a tree with the other layout setting
        clickViewItem("Sequence");
        // The same selection is tried in both layouts.
        Callable selectInSequence = new Callable() {
            public Object call() {
                return Boolean.valueOf(sessionFrame.activeNavigator().select(transaction));
            }
        };
        // Layout 1, the table, is the default. The finally below restores it for later tests.
        assertTrue(sessionFrame.activeNavigator().getComponent() instanceof JTable);
        assertEquals(Boolean.TRUE, onEventThread(selectInSequence));
        // Layout 0 shows the sequence as a tree. The value is changed on the event thread because
        // the view rebuilds in response.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ctx.getConfiguration().getUserInterfaceConfiguration().setSessionNavSequenceLayout(0);
            }
        });
        try {
            assertTrue(sessionFrame.activeNavigator().getComponent() instanceof JTree);
            assertEquals(Boolean.TRUE, onEventThread(selectInSequence));
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    ctx.getConfiguration().getUserInterfaceConfiguration().setSessionNavSequenceLayout(1);
                }
            });
        }
        // Sequence Settings reach the open session: the regex filter mode and the row limit
        get("/second");
        waitForTransaction(sessionFrame.getSession(), "/second");
        flushEvents();
        setSequenceSettings(true, 1);
        try {
            assertEquals(1, ((JTable) sessionFrame.activeNavigator().getComponent()).getRowCount());
        } finally {
            // Resets to regex off and a limit of 0 even when the assertion fails.
            setSequenceSettings(false, 0);
        }
        // Later tests start from the structure view.
        clickViewItem("Structure");
    }

    private static void setSequenceSettings(final boolean filterRegex, final int maxTransactions) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ctx.getConfiguration().getUserInterfaceConfiguration().setBooleanProperty("sequence.filterRegex", filterRegex);
                ctx.getConfiguration().getUserInterfaceConfiguration().setIntProperty("sequence.maxTransactions", maxTransactions);
            }
        });
    }

    @Test
    public void findShowsThePaneHoldingTheMatchWithTheMatchSelected() throws Exception {
        final SessionFrame sessionFrame = currentSessionFrame();
        get("/find");
        final Transaction transaction = waitForTransaction(sessionFrame.getSession(), "/find");
        assertEquals(Boolean.TRUE, onEventThread(new Callable() {
            public Object call() {
                return Boolean.valueOf(sessionFrame.select(transaction));
            }
        }));
        // "hello" stands in the response bodies alone, so Find opens the response at its match
        final AbstractButton findItem = menuItem("Edit", "Find...");
        // invokeLater, not invokeAndWait, because a modal dialog would block the call until it
        // closed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                findItem.doClick();
            }
        });
        final Window findWindow = waitForWindow("Find");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JTextField) components(findWindow, JTextField.class).get(0)).setText("Hello");
                ((JButton) components(findWindow, JButton.class).get(0)).doClick();
            }
        });
        flushEvents();
        assertEquals(Boolean.TRUE, onEventThread(new Callable() {
            public Object call() {
                List texts = components(sessionFrame, JTextComponent.class);
                for (int i = 0; i < texts.size(); i++) {
                    JTextComponent text = (JTextComponent) texts.get(i);
                    // Only showing text components count, so a match selected in a hidden pane
                    // does not pass.
                    if (text.isShowing() && "hello".equals(text.getSelectedText())) {
                        return Boolean.TRUE;
                    }
                }
                return Boolean.FALSE;
            }
        }));
    }

    @Test
    public void recordingToggleStopsAndRestartsRecording() throws Exception {
        final SessionFrame sessionFrame = currentSessionFrame();
        // The first click stops recording, and the second resumes it into the same session.
        final AbstractButton recordingItem = menuItem("Proxy", "Recording");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                recordingItem.doClick();
            }
        });
        assertNull(ctx.getProxyManager().getRecordingSession());
        get("/unrecorded");
        get("/after-stop");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                recordingItem.doClick();
            }
        });
        assertSame(sessionFrame.getSession(), ctx.getProxyManager().getRecordingSession());
        get("/recorded");
        waitForTransaction(sessionFrame.getSession(), "/recorded");
        // /unrecorded must still be absent after /recorded has arrived.
        assertNull(findTransaction(sessionFrame.getSession(), "/unrecorded"));
    }

    @Test
    public void recordingLimitDropsTheOldestTransactions() throws Exception {
        final SessionFrame sessionFrame = currentSessionFrame();
        // With a limit of 2, the third request must push out the oldest one.
        ctx.getConfiguration().getRecordingConfiguration().setMaxTransactions(2);
        try {
            get("/limit-1");
            // Waiting here makes /limit-1 the oldest by time.
            waitForTransaction(sessionFrame.getSession(), "/limit-1");
            get("/limit-2");
            get("/limit-3");
            waitForTransaction(sessionFrame.getSession(), "/limit-3");
            // Trimming can lag behind arrival, so this polls for up to 50 × 100 ms = 5 s.
            for (int i = 0; i < 50 && findTransaction(sessionFrame.getSession(), "/limit-1") != null; i++) {
                Thread.sleep(100);
            }
            assertNull(findTransaction(sessionFrame.getSession(), "/limit-1"));
            assertNotNull(findTransaction(sessionFrame.getSession(), "/limit-2"));
            assertNotNull(findTransaction(sessionFrame.getSession(), "/limit-3"));

            // once another session records, a new limit no longer trims this one
            ctx.getProxyManager().setRecordingSession(new Session());
            ctx.getConfiguration().getRecordingConfiguration().setMaxTransactions(1);
            // Gives a trim that should not happen time to show up.
            Thread.sleep(500);
            assertNotNull(findTransaction(sessionFrame.getSession(), "/limit-2"));
        } finally {
            // Restores limit 0 and recording into this window for later tests.
            ctx.getConfiguration().getRecordingConfiguration().setMaxTransactions(0);
            ctx.getProxyManager().setRecordingSession(sessionFrame.getSession());
        }
    }

    @Test
    public void clearSaveOpenAndCloseSessions() throws Exception {
        final SessionFrame sessionFrame = currentSessionFrame();
        get("/saved");
        waitForTransaction(sessionFrame.getSession(), "/saved");

        // Save writes the session file, and Open brings it back in a new session window
        final File file = new File(tempDir, "saved.chls");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // With a file set, Save writes straight to it and shows no chooser.
                sessionFrame.setFile(file);
                frame.getActionSwitchboard().saveAction.actionPerformed(null);
            }
        });
        assertTrue(file.length() > 0);
        assertFalse(sessionFrame.isDirty());
        // the Window menu lists the session under the name the file gave it
        menuItem("Window", sessionFrame.getTitle());

        final int framesBefore = frame.getDesktopFrames().size();
        AbstractSessionFrame opened = openFile(file);
        // The window is named after the file without its extension: "saved.chls" gives "saved".
        assertEquals("saved", opened.getName());
        assertNotNull(findTransaction(opened.getSession(), "/saved"));

        // Close takes the opened window off the desktop
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Close acts on the selected window, which openFile left as the opened one.
                frame.getActionSwitchboard().closeAction.actionPerformed(null);
            }
        });
        assertEquals(framesBefore, frame.getDesktopFrames().size());
        assertFalse(frame.getDesktopFrames().contains(opened));

        // Clear empties the recording session
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Clear acts on the selected window, so the recording window is brought to the
                // front first.
                frame.bringToFront(sessionFrame);
                frame.getActionSwitchboard().clearAction.actionPerformed(null);
            }
        });
        assertTrue(sessionFrame.getSession().getChildren().isEmpty());

        // New Session opens another window that records from then on
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.newSessionAction.actionPerformed(null);
            }
        });
        SessionFrame newFrame = currentSessionFrame();
        assertTrue(newFrame != sessionFrame);
        assertSame(newFrame.getSession(), ctx.getProxyManager().getRecordingSession());
        // the Window menu shows both windows' new titles, the recording mark moved to the new one
        assertTrue(newFrame.getTitle().endsWith(" *") && !sessionFrame.getTitle().endsWith(" *"));
        menuItem("Window", sessionFrame.getTitle());
        menuItem("Window", newFrame.getTitle());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Brought back to the front so currentSessionFrame in later tests returns this
                // window again.
                frame.bringToFront(sessionFrame);
            }
        });
        // The new window stays open, but recording returns to the original session.
        ctx.getProxyManager().setRecordingSession(sessionFrame.getSession());
    }

    /**
     * Both files must land in one new window, as transactions under the host "Imported", with
     * paths taken from the file names and the content type from the extension (".json" gives
     * "text/json").
     */
    @Test
    public void openingDumpFilesGathersThemIntoOneImportedSession() throws Exception {
        final SessionFrame sessionFrame = currentSessionFrame();
        final File json = new File(tempDir, "reply.json");
        final File raw = new File(tempDir, "reply.bin");
        FileOutputStream out = new FileOutputStream(json);
        out.write("{\"a\":1}".getBytes("UTF-8"));
        out.close();
        out = new FileOutputStream(raw);
        out.write(new byte[] {1, 2, 3});
        out.close();

        final int framesBefore = frame.getDesktopFrames().size();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    CharlesFileManager.access$900(frame.getFileManager(), new File[] {json, raw});
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertEquals(framesBefore + 1, frame.getDesktopFrames().size());
        Session imported = ((AbstractSessionFrame) frame.getSelectedFrame()).getSession();
        Transaction jsonTransaction = findTransaction(imported, "/reply.json");
        assertNotNull(jsonTransaction);
        assertEquals("Imported", jsonTransaction.getHost());
        assertEquals("text/json", jsonTransaction.getResponseHeader().getField("Content-Type"));
        assertNotNull(findTransaction(imported, "/reply.bin"));

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.getActionSwitchboard().closeAction.actionPerformed(null);
                frame.bringToFront(sessionFrame);
            }
        });
        assertEquals(framesBefore, frame.getDesktopFrames().size());
    }

    @Test
    public void exportedXmlSessionAndTraceOpenAgain() throws Exception {
        final SessionFrame sessionFrame = currentSessionFrame();
        get("/exported");
        waitForTransaction(sessionFrame.getSession(), "/exported");

        // "All Files" is not offered, so the last export keeps the chooser's own CSV filter
        String[][] formats = {{"XML Session File", "xml"}, {"HTTP Trace File", "trace"}, {"All Files", "csv"}};
        for (int f = 0; f < formats.length; f++) {
            final String description = formats[f][0];
            final File file = new File(tempDir, "export" + f + "." + formats[f][1]);
            // invokeLater because the export chooser is modal.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    frame.getActionSwitchboard().exportAction.actionPerformed(null);
                }
            });
            Window chooserWindow = waitForWindow("Save");
            final JFileChooser chooser = (JFileChooser) components(chooserWindow, JFileChooser.class).get(0);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    FileFilter[] filters = chooser.getChoosableFileFilters();
                    for (int i = 0; i < filters.length; i++) {
                        // Filters are matched by the start of their description.
                        if (filters[i].getDescription().startsWith(description)) {
                            chooser.setFileFilter(filters[i]);
                        }
                    }
                    chooser.setSelectedFile(file);
                    chooser.approveSelection();
                }
            });
            // The file is written after the chooser closes, so this polls for up to 10 s until the
            // file has content.
            for (int i = 0; i < 100 && file.length() == 0; i++) {
                Thread.sleep(100);
            }
            assertTrue(file.getName(), file.length() > 0);
            // The third, CSV, export is only checked for content and is not opened again.
            if (f == 2) {
                break;
            }

            Session opened = openFile(file).getSession();
            assertNotNull(file.getName(), findTransaction(opened, "/exported"));
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    frame.getActionSwitchboard().closeAction.actionPerformed(null);
                    frame.bringToFront(sessionFrame);
                }
            });
        }
    }

    @Test
    public void logAndActiveConnectionsWindowsOpenFromWindowMenuAndClose() throws Exception {
        final SessionFrame sessionFrame = currentSessionFrame();
        String[] names = {"Error Log", "Active Connections"};
        for (int i = 0; i < names.length; i++) {
            final AbstractButton item = menuItem("Window", names[i]);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    item.doClick();
                }
            });
            // Clicking the item leaves the new window selected, so Close below acts on it.
            final Object window = frame.getSelectedFrame();
            assertTrue(window != sessionFrame);
            assertTrue(frame.getDesktopFrames().contains(window));
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    frame.getActionSwitchboard().closeAction.actionPerformed(null);
                }
            });
            assertFalse(frame.getDesktopFrames().contains(window));
        }
        // Later tests expect the session window in front.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.bringToFront(sessionFrame);
            }
        });
    }

    @Test
    public void updateCheckPostsToServiceAddressAndKeepsQuietAboutIgnoredVersion() throws Exception {
        final List requests = Collections.synchronizedList(new ArrayList());
        HttpServer updates = startStandIn(requests, "9.9\n".getBytes("UTF-8"), null);
        try {
            System.setProperty("update.service.url", "http://127.0.0.1:" + updates.getAddress().getPort() + "/");
            // Marks 9.9 as already warned about, so the check must stay quiet and show no dialog.
            ctx.getConfiguration().getUserInterfaceConfiguration().changeWarned("charles.update.9.9", true);
            VersionChecker checker = new VersionChecker(false);
            checker.start();
            // Bounded at 10 s. flushEvents then lets any dialog the check queued appear before the
            // dialog check below.
            checker.join(10000);
            flushEvents();
        } finally {
            System.clearProperty("update.service.url");
            updates.stop(0);
        }
        assertEquals(1, requests.size());
        String request = (String) requests.get(0);
        // Each request is noted as path, a space and body, so the version parameter leads the
        // body.
        assertTrue(request, request.startsWith("/latest-auto.php v=" + ctx.getVersionName() + "&"));
        assertTrue(request, request.endsWith("&int=false"));
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            assertFalse(windows[i] instanceof Dialog && windows[i].isVisible());
        }
    }

    @Test
    public void validateButtonShowsTheValidatorsMessagesInAValidationWindow() throws Exception {
        final List posted = Collections.synchronizedList(new ArrayList());
        // A SOAP 1.2 reply with one error that has line and column and one warning with a line
        // only.
        byte[] reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\"><env:Body>"
            + "<m:markupvalidationresponse xmlns:m=\"http://www.w3.org/2005/10/markup-validator\">"
            + "<m:validity>false</m:validity>"
            + "<m:errors><m:errorcount>1</m:errorcount><m:errorlist><m:error>"
            + "<m:line>2</m:line><m:col>3</m:col><m:message>end tag for \"p\" omitted</m:message>"
            + "</m:error></m:errorlist></m:errors>"
            + "<m:warnings><m:warningcount>1</m:warningcount><m:warninglist><m:warning>"
            + "<m:line>1</m:line><m:message>no doctype</m:message></m:warning></m:warninglist></m:warnings>"
            + "</m:markupvalidationresponse></env:Body></env:Envelope>").getBytes("UTF-8");
        HttpServer validator = startStandIn(posted, reply, "application/soap+xml; charset=utf-8");
        System.setProperty("validator.markup.url", "http://127.0.0.1:" + validator.getAddress().getPort() + "/markup");
        final SessionFrame sessionFrame = currentSessionFrame();
        try {
            get("/page.html");
            final Transaction page = waitForTransaction(sessionFrame.getSession(), "/page.html");

            ValidatorTransaction result = validate(sessionFrame, page);
            assertFalse(result.isFailed());
            assertFalse(result.isValid());
            assertEquals(1, result.getErrorCount());
            // An error shows as "Line L, column C: message", and a warning without a column as
            // "Line L: message".
            assertEquals("Line 2, column 3: end tag for \"p\" omitted", result.getErrors().get(0).toString());
            assertEquals("Line 1: no doctype", result.getWarnings().get(0).toString());
            assertEquals(1, posted.size());
            String request = (String) posted.get(0);
            // The page body goes out as the "fragment" field, asking for a soap12 reply.
            assertTrue(request, request.startsWith("/markup ") && request.contains("name=\"fragment\"")
                && request.contains("hello /page.html") && request.contains("soap12"));
            String shown = shownRows(result);
            assertTrue(shown, shown.contains("Line 2, column 3: end tag for \"p\" omitted\n") && shown.contains("Line 1: no doctype\n"));

            // with the validator gone the entry ends as failed, and the window says why
            validator.stop(0);
            result = validate(sessionFrame, page);
            assertTrue(result.isFailed());
            assertTrue(shownRows(result).contains("java.net.ConnectException"));
        } finally {
            System.clearProperty("validator.markup.url");
            validator.stop(0);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Closes every validation window this test opened, two when both validations
                    // ran.
                    while (frame.getSelectedFrame() instanceof ValidatorSessionFrame) {
                        frame.getActionSwitchboard().closeAction.actionPerformed(null);
                    }
                    frame.bringToFront(sessionFrame);
                }
            });
        }
    }

    @Test
    public void helpRegisterRefusesKey() throws Exception {
        final AbstractButton registerItem = menuItem("Help", "Register...");
        // invokeLater because the Register dialog is modal.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                registerItem.doClick();
            }
        });
        final Window registerWindow = waitForWindow("Register");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The first field takes the name and the second the key.
                List fields = components(registerWindow, JTextField.class);
                ((JTextField) fields.get(0)).setText("Some Name");
                ((JTextField) fields.get(1)).setText("0123-4567-89AB-CDEF");
            }
        });
        final List buttons = components(registerWindow, JButton.class);
        // invokeLater because the refusal message is itself modal.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < buttons.size(); i++) {
                    if ("Register".equals(((JButton) buttons.get(i)).getText())) {
                        ((JButton) buttons.get(i)).doClick();
                    }
                }
            }
        });
        // A null title waits for any dialog holding a JOptionPane.
        Window answer = waitForWindow(null);
        JOptionPane pane = (JOptionPane) components(answer, JOptionPane.class).get(0);
        // The message shown is the one validate returns for the same name and key, and it is not
        // null.
        assertEquals(RegistrationValidator.validate("Some Name", "0123-4567-89AB-CDEF"), pane.getMessage());
        assertNotNull(pane.getMessage());
        answer.dispose();
        registerWindow.dispose();

        // A refused key leaves nothing registered and no key stored in the configuration.
        assertFalse(RegistrationValidator.isRegistered());
        assertFalse(RegistrationValidator.register("Some Name", "0123-4567-89AB-CDEF"));
        assertFalse(RegistrationValidator.isRegistered());
        assertNull(ctx.getConfiguration().getRegistrationConfiguration().getKey());
    }

    /**
     * Waits (bounded) for a visible dialog with the title, or for a message dialog when the title
     * is null.
     */
    private static Window waitForWindow(String title) throws Exception {
        // Polls every 100 ms, up to 10 s.
        for (int i = 0; i < 100; i++) {
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++) {
                if (windows[j] instanceof Dialog && windows[j].isShowing()
                        && (title != null ? title.equals(((Dialog) windows[j]).getTitle()) : !components(windows[j], JOptionPane.class).isEmpty())) {
                    return windows[j];
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title);
    }

    /**
     * Depth first in component order, without the container itself. Callers rely on that order
     * when they take index 0 or 1.
     */
    private static List components(Container container, Class type) {
        List found = new ArrayList();
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                found.add(children[i]);
            }
            if (children[i] instanceof Container) {
                found.addAll(components((Container) children[i], type));
            }
        }
        return found;
    }

    /**
     * Opens the file through the file manager, checks that it opened in a new window and returns
     * that window.
     */
    private static AbstractSessionFrame openFile(final File file) throws Exception {
        // Exactly one new window must appear, and it is returned as the selected one.
        final int framesBefore = frame.getDesktopFrames().size();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    frame.getFileManager().openFile(file);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertEquals(framesBefore + 1, frame.getDesktopFrames().size());
        return (AbstractSessionFrame) frame.getSelectedFrame();
    }

    /**
     * Waits for queued selection changes so the returned window is current.
     */
    private static SessionFrame currentSessionFrame() throws Exception {
        flushEvents();
        return (SessionFrame) frame.getSelectedFrame();
    }

    /**
     * Sends a GET through the proxy to the loopback server and returns the body.
     */
    private static String get(String path) throws IOException {
        // Sent through the proxy's HTTP port to the loopback server, so every call is recorded
        // while recording is on.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", ctx.getProxyManager().getHttpPort()));
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort() + path).openConnection(proxy);
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        InputStream in = connection.getInputStream();
        StringBuffer body = new StringBuffer();
        int c;
        // Each byte becomes one char, which holds only for ASCII bodies such as "hello /path".
        while ((c = in.read()) != -1) {
            body.append((char) c);
        }
        in.close();
        return body.toString();
    }

    /**
     * Selects the transaction in the session window, presses the toolbar's Validate button and
     * waits for the entry in the validation window that opens.
     */
    private static ValidatorTransaction validate(final SessionFrame sessionFrame, final Transaction page) throws Exception {
        assertEquals(Boolean.TRUE, onEventThread(new Callable() {
            public Object call() {
                // Bringing the window to the front and selecting the page happen in one event, so
                // Validate sees the selection.
                frame.bringToFront(sessionFrame);
                return Boolean.valueOf(sessionFrame.select(page));
            }
        }));
        final List buttons = components(frame, JButton.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (int i = 0; i < buttons.size(); i++) {
                    // The button is found by its action, not by its label.
                    if (((JButton) buttons.get(i)).getAction() == frame.getActionSwitchboard().validateAction) {
                        assertTrue(((JButton) buttons.get(i)).isEnabled());
                        ((JButton) buttons.get(i)).doClick();
                    }
                }
            }
        });
        // The click opens the validation window and selects it within the same event.
        assertTrue(frame.getSelectedFrame() instanceof ValidatorSessionFrame);
        ValidatorSessionFrame results = (ValidatorSessionFrame) frame.getSelectedFrame();
        assertTrue(frame.getDesktopFrames().contains(results));
        ValidatorTransaction result = (ValidatorTransaction) results.getSession().getChildren().get(0);
        assertSame(page, result.getSource());
        // Validation finishes on another thread, so this polls for up to 10 s.
        for (int i = 0; i < 100 && !result.isComplete(); i++) {
            Thread.sleep(100);
        }
        assertTrue(result.isComplete());
        return result;
    }

    /**
     * Selects the entry in the validation window and returns the first column of every table the
     * window shows, a row a line.
     */
    private static String shownRows(final ValidatorTransaction entry) throws Exception {
        return (String) onEventThread(new Callable() {
            public Object call() {
                ValidatorSessionFrame results = (ValidatorSessionFrame) frame.getSelectedFrame();
                assertTrue(results.select(entry));
                StringBuffer rows = new StringBuffer();
                List tables = components(results, JTable.class);
                for (int i = 0; i < tables.size(); i++) {
                    JTable table = (JTable) tables.get(i);
                    for (int row = 0; row < table.getRowCount(); row++) {
                        rows.append(table.getValueAt(row, 0)).append('\n');
                    }
                }
                return rows.toString();
            }
        });
    }

    /**
     * Starts a stand-in service on loopback that notes the path and body of each request in
     * requests and answers with the reply.
     */
    private static HttpServer startStandIn(final List requests, final byte[] reply, final String contentType) throws IOException {
        HttpServer standIn = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        standIn.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                StringBuffer body = new StringBuffer();
                int c;
                while ((c = in.read()) != -1) {
                    body.append((char) c);
                }
                // Noted as path, a space and body. Bytes are read one char each.
                requests.add(exchange.getRequestURI().getPath() + " " + body);
                if (contentType != null) {
                    exchange.getResponseHeaders().add("Content-Type", contentType);
                }
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        standIn.start();
        return standIn;
    }

    /**
     * Waits until the transaction exists and has ended (end time not 0), for up to 10 s.
     */
    private static Transaction waitForTransaction(Session session, String path) throws Exception {
        for (int i = 0; i < 100; i++) {
            Transaction transaction = findTransaction(session, path);
            if (transaction != null && transaction.getEndTime() != 0) {
                flushEvents();
                return transaction;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no transaction for " + path);
    }

    private static Transaction findTransaction(ModelNode node, String path) {
        List children;
        // Copies the children under the node's lock, so transactions added by the proxy meanwhile
        // do not disturb the walk.
        synchronized (node) {
            children = new ArrayList(node.getChildren());
        }
        for (int i = 0; i < children.size(); i++) {
            ModelNode child = (ModelNode) children.get(i);
            // Depth first, and the first match wins.
            if (child instanceof Transaction && path.equals(((Transaction) child).getPath())) {
                return (Transaction) child;
            }
            Transaction found = findTransaction(child, path);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static AbstractButton menuItem(String menuName, String itemName) {
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = frame.getJMenuBar().getMenu(i);
            if (menu != null && menuName.equals(menu.getText())) {
                for (int j = 0; j < menu.getItemCount(); j++) {
                    JMenuItem item = menu.getItem(j);
                    if (item != null && itemName.equals(item.getText())) {
                        return item;
                    }
                }
            }
        }
        // Fails the test where the item was wanted rather than returning null.
        throw new AssertionError("no menu item " + menuName + " > " + itemName);
    }

    private static void clickViewItem(String name) throws Exception {
        final AbstractButton item = menuItem("View", name);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                item.doClick();
            }
        });
        flushEvents();
    }

    /**
     * Runs the callable on the event thread. Checked exceptions are wrapped and surface from
     * invokeAndWait.
     */
    private static Object onEventThread(final Callable callable) throws Exception {
        final Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result[0] = callable.call();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return result[0];
    }

    /**
     * The empty task returns only after every event queued before it has run.
     */
    private static void flushEvents() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }
}
