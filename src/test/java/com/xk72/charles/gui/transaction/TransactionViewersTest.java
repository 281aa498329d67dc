package com.xk72.charles.gui.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.xk72.amf.AMFArray;
import com.xk72.amf.AmfBody;
import com.xk72.amf.AmfMessage;
import com.xk72.amf.AmfSerializer;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.TestContext;
import com.xk72.charles.gui.lib.ImagePanel;
import com.xk72.charles.gui.lib.TreeExpander;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.actions.CopyToClipboardAction;
import com.xk72.charles.gui.transaction.actions.CopyURLAction;
import com.xk72.charles.gui.transaction.actions.SaveBodyAction;
import com.xk72.charles.gui.transaction.frames.ListViewFrame;
import com.xk72.charles.gui.transaction.frames.TransactionViewFrame;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Traffic of each kind the viewers know, sent through the proxy to a loopback server and
 * recorded, then shown as the session window shows it: in the request and response tabs, where
 * each viewer's tab is offered and shows the body, in a transaction's own frame with its overview,
 * summary and chart, and in the statistics and charts of a selection. Runs under a display (Xvfb).
 */
public class TransactionViewersTest {
  private static CharlesContext ctx;
  private static HttpServer server;
  private static Map responses = new HashMap();
  private static Session session;

  @BeforeClass
  public static void start() throws Exception {
    ctx = TransactionTestSupport.startProxy("viewers");

    server = TestContext.startServer(new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        while (in.read() != -1) {
        }
        Object[] response = (Object[]) responses.get(exchange.getRequestURI().getPath());
        byte[] body = (byte[]) response[1];
        exchange.getResponseHeaders().add("Content-Type", (String) response[0]);
        if (response.length > 2) {
          exchange.getResponseHeaders().add("Content-Encoding", (String) response[2]);
        }
        TestContext.reply(exchange, body);
      }
    });

    serve("/page.html", "text/html", "<html><body><h1>Hello page</h1></body></html>".getBytes("UTF-8"));
    serve("/data.json", "application/json", "{\"name\":\"json value\",\"items\":[1,2]}".getBytes("UTF-8"));
    // a callback around JSON whose string holds a URL, whose "//" is no comment
    serve("/callback.js", "application/javascript", "cb({\"link\":\"http://example.test/a\"});".getBytes("UTF-8"));
    serve("/doc.xml", "text/xml", "<?xml version=\"1.0\"?><root><item id=\"7\">xml value</item></root>".getBytes("UTF-8"));
    serve("/image.png", "image/png", png());
    responses.put("/gz.txt", new Object[] {"text/plain", gzip("gzip text"), "gzip"});
    serve("/form", "text/plain", "ok".getBytes("UTF-8"));
    serve("/upload", "text/plain", "ok".getBytes("UTF-8"));
    serve("/gateway", "application/x-amf", amf("/1/onResult", null, "amf result"));
    serve("/movie.swf", "application/x-shockwave-flash", swf());
    // audio and video flags
    serve("/video.flv", "video/x-flv", TransactionTestSupport.flv(5));
    serve("/rpc", "application/json", "{\"result\":\"rpc result\",\"id\":1}".getBytes("UTF-8"));
    serve("/soap", "text/xml", soap("<m:GetPriceResponse xmlns:m=\"urn:x\"><m:Price>1.90</m:Price></m:GetPriceResponse>"));

    session = new Session();
    ctx.getProxyManager().setRecordingSession(session);
    String base = "http://127.0.0.1:" + server.getAddress().getPort();
    try {
      fetch(base + "/page.html", null, null);
      fetch(base + "/data.json", null, null);
      fetch(base + "/callback.js", null, null);
      fetch(base + "/doc.xml", null, null);
      fetch(base + "/image.png", null, null);
      fetch(base + "/gz.txt", null, null);
      fetch(base + "/form?q=query+value", "application/x-www-form-urlencoded", "a=1&b=form+value".getBytes("UTF-8"));
      fetch(base + "/upload", "multipart/form-data; boundary=XYZ", ("--XYZ\r\nContent-Disposition: form-data; name=\"field\"\r\n\r\nmulti value\r\n"
          + "--XYZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\nfile data\r\n--XYZ--\r\n").getBytes("UTF-8"));
      fetch(base + "/gateway", "application/x-amf", amf("echo", "/1", "amf request"));
      fetch(base + "/movie.swf", null, null);
      fetch(base + "/video.flv", null, null);
      fetch(base + "/rpc", "application/json", "{\"method\":\"sum\",\"params\":[1,2],\"id\":1}".getBytes("UTF-8"));
      fetch(base + "/soap", "text/xml", soap("<m:GetPrice xmlns:m=\"urn:x\"><m:Item>Apples</m:Item></m:GetPrice>"));
    } finally {
      ctx.getProxyManager().setRecordingSession(null);
    }
  }

  @AfterClass
  public static void stop() {
    server.stop(0);
    ctx.getProxyManager().stop();
  }

  @Test
  public void eachViewerShowsItsBody() throws Exception {
    assertTrue(shown(recorded(session, "/page.html"), false, "HTML").indexOf("Hello page") != -1);
    assertTrue(shown(recorded(session, "/data.json"), false, "JSON").indexOf("json value") != -1);
    assertTrue(shown(recorded(session, "/callback.js"), false, "JSON").indexOf("http://example.test/a") != -1);
    assertTrue(shown(recorded(session, "/doc.xml"), false, "XML").indexOf("item") != -1);
    assertTrue(shown(recorded(session, "/doc.xml"), false, "XML Text").indexOf("xml value") != -1);
    assertTrue(shownComponent(recorded(session, "/image.png"), false, "Image") instanceof ImagePanel);
    Transaction gz = recorded(session, "/gz.txt");
    assertTrue(shown(gz, false, "Text").indexOf("gzip text") != -1);
    // the still-encoded body starts with the gzip magic number
    assertTrue(shown(gz, false, "Compressed").indexOf("1f 8b") != -1);
    assertTrue(shown(recorded(session, "/form"), true, "Form").indexOf("form value") != -1);
    // the query table sizes its columns in a layout of its own
    JTable query = (JTable) shownComponent(recorded(session, "/form"), true, "Query String");
    query.doLayout();
    assertTrue(textOf(query).indexOf("query value") != -1);
    String multipart = shown(recorded(session, "/upload"), true, "Multipart");
    assertTrue(multipart, multipart.indexOf("multi value") != -1 && multipart.indexOf("a.txt") != -1);
    assertTrue(shown(recorded(session, "/gateway"), false, "AMF Detail").indexOf("/1/onResult") != -1);
    String summary = shown(recorded(session, "/gateway"), false, "AMF");
    assertTrue(summary, summary.indexOf("echo\tCall") != -1 && summary.indexOf("amf request") != -1 && summary.indexOf("amf result") != -1);
    // the SWF tree opens one level, so the font is read from the whole tree
    String swf = treeText((JTreeTable) shownComponent(recorded(session, "/movie.swf"), false, "SWF"));
    assertTrue(swf, swf.indexOf("Version\t10") != -1 && swf.indexOf("Width\t550") != -1 && swf.indexOf("Height\t400") != -1
        && swf.indexOf("TestFont") != -1 && swf.indexOf("Chars\tAB") != -1);
    String rpc = treeText((JTreeTable) shownComponent(recorded(session, "/rpc"), false, "JSON-RPC"));
    assertTrue(rpc, rpc.indexOf("sum") != -1 && rpc.indexOf("rpc result") != -1);
    String soap = treeText((JTreeTable) shownComponent(recorded(session, "/soap"), false, "SOAP"));
    assertTrue(soap, soap.indexOf("GetPrice") != -1 && soap.indexOf("Apples") != -1 && soap.indexOf("1.90") != -1);
    String flv = shown(recorded(session, "/video.flv"), false, "FLV");
    assertTrue(flv, flv.indexOf("Sorenson H263") != -1 && flv.indexOf("1000 ms") != -1 && flv.indexOf("Audio/Video") != -1);
  }

  @Test
  public void transactionFrameShowsOverviewRequestResponseSummaryAndChart() throws Exception {
    final Transaction t = recorded(session, "/data.json");
    // as the Client Process tool records it
    t.putProperty("Client Process", "curl");
    final Map shown = new HashMap();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        TransactionViewFrame frame = new TransactionViewFrame(new TransactionTestSupport.Selector());
        frame.view(t);
        JTabbedPane tabs = (JTabbedPane) frame.getComponent();
        String[] titles = {"General", "Request", "Response", "Summary", "Chart", "Notes"};
        for (int i = 0; i < titles.length; i++) {
          int index = tabs.indexOfTab(titles[i]);
          assertTrue("no " + titles[i] + " tab", index != -1);
          tabs.setSelectedIndex(index);
          shown.put(titles[i], tabs.getComponentAt(index));
        }
        // opens the groups, Properties among them
        TreeExpander.expand(((JTreeTable) find((Component) shown.get("General"))).getTree(), true, 2);
      }
    });
    String general = textOf(find((Component) shown.get("General")));
    assertTrue(general, general.indexOf(t.toURL().toString()) != -1 && general.indexOf("Complete") != -1 && general.indexOf("application/json") != -1
        && general.indexOf("Client Process\tcurl") != -1);
    assertTrue(hasTab((Component) shown.get("Response"), "JSON"));
    assertTrue(hasTab((Component) shown.get("Request"), "Headers"));
    assertTrue(textOf(find((Component) shown.get("Summary"))).indexOf("data.json") != -1);
    // the timeline, the first chart tab, has the one transaction
    assertEquals(1, ((JTable) find((Component) shown.get("Chart"))).getRowCount());
  }

  @Test
  public void clearingTheTransactionFrameKeepsTheNotes() throws Exception {
    final Transaction t = recorded(session, "/data.json");
    t.setNotes("checked by hand");
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        TransactionViewFrame frame = new TransactionViewFrame(new TransactionTestSupport.Selector());
        frame.view(t);
        JTabbedPane tabs = (JTabbedPane) frame.getComponent();
        tabs.setSelectedIndex(tabs.indexOfTab("Notes"));
        // as the session window does when a host is selected next
        frame.clear();
      }
    });
    assertEquals("checked by hand", t.getNotes());
  }

  @Test
  public void selectionShowsStatisticsAndCharts() throws Exception {
    final List all = new ArrayList();
    TransactionTestSupport.collect(session, all);
    final Component[] shown = new Component[2];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        ListViewFrame frame = new ListViewFrame(new TransactionTestSupport.Selector());
        frame.view((ModelNode[]) all.toArray(new ModelNode[all.size()]));
        JTabbedPane tabs = (JTabbedPane) frame.getComponent();
        shown[0] = tabs.getComponentAt(tabs.indexOfTab("General"));
        // opens the Requests group
        ((JTreeTable) find(shown[0])).getTree().expandRow(0);
        tabs.setSelectedIndex(tabs.indexOfTab("Chart"));
        JTabbedPane charts = (JTabbedPane) tabs.getComponentAt(tabs.indexOfTab("Chart"));
        charts.setSelectedIndex(charts.indexOfTab("Types"));
        shown[1] = charts.getComponentAt(charts.indexOfTab("Types"));
      }
    });
    String general = textOf(find(shown[0]));
    // Requests and Completed both count the thirteen exchanges
    assertTrue(general, general.indexOf("Requests\t13") != -1 && general.indexOf("Completed\t13") != -1);
    String types = textOf(find(shown[1]));
    assertTrue(types, types.indexOf("image/png") != -1 && types.indexOf("video/x-flv") != -1);
  }

  @Test
  public void copyURLAndCopyResponsePutThemOnTheClipboard() throws Exception {
    Transaction t = recorded(session, "/page.html");
    new CopyURLAction(t).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "copy"));
    assertEquals(t.toURL().toString(), Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    new CopyToClipboardAction.Response(t).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "copy"));
    assertEquals("<html><body><h1>Hello page</h1></body></html>", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
  }

  @Test
  public void saveResponseWritesTheDecodedBody() throws Exception {
    final Transaction t = recorded(session, "/gz.txt");
    final File file = File.createTempFile("saved", ".txt");
    file.delete();
    file.deleteOnExit();
    final JButton source = new JButton();
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        new SaveBodyAction.Response(t).actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, "save"));
      }
    });
    // the save dialog opens; choose the file in it
    JFileChooser chooser = null;
    for (int i = 0; i < 100 && chooser == null; i++) {
      Thread.sleep(50);
      Window[] windows = Window.getWindows();
      for (int w = 0; w < windows.length; w++) {
        if (windows[w].isShowing() && TransactionTestSupport.find(windows[w], JFileChooser.class) != null) {
          chooser = (JFileChooser) TransactionTestSupport.find(windows[w], JFileChooser.class);
        }
      }
    }
    assertNotNull(chooser);
    final JFileChooser dialog = chooser;
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        dialog.setSelectedFile(file);
        dialog.approveSelection();
      }
    });
    for (int i = 0; i < 100 && file.length() == 0; i++) {
      Thread.sleep(50);
    }
    assertEquals("gzip text", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
  }

  /**
   * True when the component holds tabs with one of the given title.
   */
  private static boolean hasTab(Component c, String title) {
    if (c instanceof JTabbedPane && ((JTabbedPane) c).indexOfTab(title) != -1) {
      return true;
    }
    if (c instanceof Container) {
      Component[] children = ((Container) c).getComponents();
      for (int i = 0; i < children.length; i++) {
        if (hasTab(children[i], title)) {
          return true;
        }
      }
    }
    return false;
  }

  private static void serve(String path, String type, byte[] body) {
    responses.put(path, new Object[] {type, body});
  }

  private static void fetch(String url, String type, byte[] body) throws IOException {
    HttpURLConnection conn = TestContext.openThroughProxy(url, ctx.getProxyManager().getHttpPort());
    if (body != null) {
      conn.setDoOutput(true);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", type);
      OutputStream out = conn.getOutputStream();
      out.write(body);
      out.close();
    }
    TransactionTestSupport.readOk(conn);
  }

  /**
   * Waits up to five seconds for the transaction of the path to be recorded in full.
   */
  private static Transaction recorded(Session session, String path) throws InterruptedException {
    for (int i = 0; i < 100; i++) {
      List all = new ArrayList();
      TransactionTestSupport.collect(session, all);
      for (Iterator it = all.iterator(); it.hasNext();) {
        Transaction t = (Transaction) it.next();
        if (path.equals(t.getPath()) && t.getEndTime() != 0) {
          return t;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("not recorded: " + path);
  }

  private static String shown(Transaction t, boolean request, String title) throws Exception {
    return textOf(shownComponent(t, request, title));
  }

  /**
   * Shows the transaction in the tabs the transaction view uses for its request or response side,
   * selects the tab of the given title and returns what it shows.
   */
  private static Component shownComponent(final Transaction t, final boolean request, final String title) throws Exception {
    final Component[] shown = new Component[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        TransactionCombinedPanel panel = request
            ? (TransactionCombinedPanel) new RequestTabs(TransactionViewerFactory.createRequestViewers(), TransactionViewerFactory.createResponseViewers())
            : new ResponseTabs(TransactionViewerFactory.createCompactRequestViewers(), TransactionViewerFactory.createFullResponseViewers());
        panel.setNodes(new ModelNode[] {t});
        JTabbedPane tabs = (JTabbedPane) panel.getComponent();
        int index = tabs.indexOfTab(title);
        assertTrue("no " + title + " tab for " + t.getPath(), index != -1);
        tabs.setSelectedIndex(index);
        shown[0] = tabs.getComponentAt(index);
      }
    });
    assertNotNull(shown[0]);
    return find(shown[0]);
  }

  /**
   * The innermost component that shows content: a text component, a table or an image panel.
   */
  private static Component find(Component c) {
    return TransactionTestSupport.find(c, JTextComponent.class, JTable.class, ImagePanel.class);
  }

  private static String textOf(Component c) {
    if (c instanceof JTextComponent) {
      return ((JTextComponent) c).getText();
    }
    StringBuffer text = new StringBuffer();
    if (c instanceof JTable) {
      JTable table = (JTable) c;
      for (int row = 0; row < table.getRowCount(); row++) {
        for (int col = 0; col < table.getColumnCount(); col++) {
          text.append(table.getValueAt(row, col)).append('\t');
        }
        text.append('\n');
      }
    }
    return text.toString();
  }

  /**
   * Every row of the tree table's model, expanded or not, one line each.
   */
  private static String treeText(JTreeTable table) {
    StringBuffer text = new StringBuffer();
    TreeTableModel model = (TreeTableModel) table.getTree().getModel();
    appendRows(model, model.getRoot(), text);
    return text.toString();
  }

  private static void appendRows(TreeTableModel model, Object node, StringBuffer text) {
    for (int col = 0; col < model.getColumnCount(); col++) {
      text.append(model.getValueAt(node, col)).append('\t');
    }
    text.append('\n');
    for (int i = 0; i < model.getChildCount(node); i++) {
      appendRows(model, model.getChild(node, i), text);
    }
  }

  private static byte[] soap(String body) throws IOException {
    return ("<?xml version=\"1.0\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
        + body + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
  }

  private static byte[] png() throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", out);
    return out.toByteArray();
  }

  private static byte[] gzip(String text) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    GZIPOutputStream gz = new GZIPOutputStream(out);
    gz.write(text.getBytes("UTF-8"));
    gz.close();
    return out.toByteArray();
  }

  private static byte[] amf(String target, String response, String value) throws IOException {
    AmfMessage message = new AmfMessage(0);
    AMFArray data = new AMFArray();
    data.add(value);
    message.addBody(new AmfBody(target, response, data));
    return new AmfSerializer().serialize(message);
  }

  /**
   * A zlib-compressed SWF 10 movie of 550x400 pixels with one frame and a DefineFont2 tag naming
   * the font "TestFont" and holding the characters A and B.
   */
  private static byte[] swf() throws IOException {
    ByteArrayOutputStream movie = new ByteArrayOutputStream();
    BitWriter bits = new BitWriter(movie);
    bits.write(15, 5);
    bits.write(0, 15);
    bits.write(11000, 15);
    bits.write(0, 15);
    bits.write(8000, 15);
    bits.flush();
    movie.write(new byte[] {0, 24, 1, 0}); // 24 fps, 1 frame

    ByteArrayOutputStream font = new ByteArrayOutputStream();
    font.write(new byte[] {1, 0, 0, 0, 8});
    font.write("TestFont".getBytes("US-ASCII"));
    // 2 glyphs, offsets 6 and 7, code table at 8, two one-byte shapes, codes A and B
    font.write(new byte[] {2, 0, 6, 0, 7, 0, 8, 0, 0, 0, 'A', 'B'});
    byte[] fontData = font.toByteArray();
    int header = (48 << 6) | 0x3f;
    movie.write(new byte[] {(byte) header, (byte) (header >> 8)});
    writeUI32(movie, fontData.length);
    movie.write(fontData);
    movie.write(new byte[] {0, 0}); // End

    byte[] body = movie.toByteArray();
    ByteArrayOutputStream file = new ByteArrayOutputStream();
    file.write(new byte[] {'C', 'W', 'S', 10});
    writeUI32(file, 8 + body.length);
    DeflaterOutputStream zip = new DeflaterOutputStream(file);
    zip.write(body);
    zip.close();
    return file.toByteArray();
  }

  private static void writeUI32(OutputStream out, int value) throws IOException {
    out.write(new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
  }

  private static final class BitWriter {
    private OutputStream out;
    private int buffer;
    private int count;

    BitWriter(OutputStream out) {
      this.out = out;
    }

    void write(int value, int bits) throws IOException {
      for (int i = bits - 1; i >= 0; i--) {
        buffer = (buffer << 1) | ((value >> i) & 1);
        if (++count == 8) {
          out.write(buffer);
          buffer = 0;
          count = 0;
        }
      }
    }

    void flush() throws IOException {
      if (count > 0) {
        out.write(buffer << (8 - count));
        buffer = 0;
        count = 0;
      }
    }
  }
}
