package com.xk72.charles.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.xk72.charles.ProxyManager;
import com.xk72.charles.model.ModelTestSupport;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;
import com.xk72.proxy.ProxyTestSupport;
import com.xk72.proxy.http.HttpFields;

import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A recorded session saved and opened again, exported as CSV, XML, HTTP trace and summary, and
 * the XML and trace files imported back.
 */
public class SessionFilesTest {
  private static Session recorded;
  private static String base;

  @BeforeClass
  public static void recordSession() throws Exception {
    base = "http://127.0.0.1:" + ModelTestSupport.serverPort();
    recorded = ModelTestSupport.record(
      new String[] {base + "/a/one?x=1", base + "/a/two", base + "/three"},
      new String[] {null, "body \u00e9 with \"quotes\" and ]]> and <tags>", null});
    assertEquals(3, ModelTestSupport.transactions(recorded).size());
  }

  private static byte[] read(File file) throws Exception {
    FileInputStream in = new FileInputStream(file);
    byte[] b = new byte[(int) file.length()];
    int n = 0;
    while (n < b.length)
      n += in.read(b, n, b.length - n);
    in.close();
    return b;
  }

  private static File tempFile(String suffix) throws Exception {
    File f = File.createTempFile("session", suffix);
    f.deleteOnExit();
    return f;
  }

  private static void assertSameHeaders(HttpMessage expected, HttpMessage actual) {
    assertEquals(expected.getFieldCount(), actual.getFieldCount());
    for (int i = 0; i < expected.getFieldCount(); i++) {
      assertEquals(expected.getFieldName(i), actual.getFieldName(i));
      assertEquals(expected.getFieldValue(i), actual.getFieldValue(i));
    }
    assertEquals(((HttpFields) expected).getFirstLine(), ((HttpFields) actual).getFirstLine());
  }

  /**
   * The transactions of both sessions, in order of time, agree in URL, method, times, sizes,
   * headers and bodies.
   */
  private static void assertSameTransactions(Session expected, Session actual, boolean headers) throws Exception {
    List a = ModelTestSupport.transactions(expected);
    List b = ModelTestSupport.transactions(actual);
    assertEquals(a.size(), b.size());
    for (int i = 0; i < a.size(); i++) {
      Transaction x = (Transaction) a.get(i);
      Transaction y = (Transaction) b.get(i);
      assertEquals(x.toString(), y.toString());
      assertEquals(x.getMethod(), y.getMethod());
      assertEquals(x.getProtocolVersion(), y.getProtocolVersion());
      assertEquals(x.getStatus(), y.getStatus());
      assertEquals(x.getStartTime(), y.getStartTime());
      assertEquals(x.getEndTime(), y.getEndTime());
      assertEquals(x.getRequestSize(), y.getRequestSize());
      assertEquals(x.getResponseHeaderSize(), y.getResponseHeaderSize());
      assertArrayEquals(x.getRequestBody(), y.getRequestBody());
      assertArrayEquals(x.getResponseBody(), y.getResponseBody());
      if (headers) {
        assertSameHeaders(x.getRequestHeader(), y.getRequestHeader());
        assertSameHeaders(x.getResponseHeader(), y.getResponseHeader());
        assertEquals(x.getResponseStatus(), y.getResponseStatus());
      }
    }
  }

  @Test
  public void savedSessionOpensAgain() throws Exception {
    File file = tempFile(".chls");
    new SerializedSessionExporter().write(file, recorded);
    Session opened = new SerializedSessionImporter().read(file, null);
    assertSameTransactions(recorded, opened, true);
    // the tree comes back too: the first transaction is still under the path "a"
    assertEquals("a", ((Transaction) ModelTestSupport.transactions(opened).get(0)).getParent().toString());
  }

  @Test
  public void sessionFileOpensOnlyWithSessionClasses() throws Exception {
    // a failed transaction keeps its exception, whatever package the exception is in
    Session failed = new Session();
    Transaction t = new Transaction();
    t.setHost("failed.test");
    t.setFile("/");
    t.setException(new SSLHandshakeException("handshake failed"));
    failed.addTransaction(t);
    File file = tempFile(".chls");
    new SerializedSessionExporter().write(file, failed);
    Transaction opened = (Transaction) ModelTestSupport.transactions(new SerializedSessionImporter().read(file, null)).get(0);
    assertEquals("handshake failed", opened.getException().getMessage());

    File other = tempFile(".chls");
    ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(other));
    out.writeObject(new Point(1, 2));
    out.close();
    try {
      new SerializedSessionImporter().read(other, null);
      fail();
    } catch (InvalidClassException e) {
      assertEquals("java.awt.Point", e.classname);
    }
  }

  @Test
  public void xmlExportImportsBack() throws Exception {
    File file = tempFile(".xml");
    new XmlSessionExporter().write(file, recorded);
    Session imported = new XmlSessionReader().read(file, null);
    assertSameTransactions(recorded, imported, true);
  }

  @Test
  public void traceExportImportsBack() throws Exception {
    File file = tempFile(".trace");
    new HttpTraceExporter().write(file, recorded);
    Session imported = new SessionTraceImporter().read(file, null);
    assertSameTransactions(recorded, imported, true);

    // a CONNECT tunnel (SSL decryption off) has an empty response header block
    Session tunnel = new Session();
    ProxyManager pm = ModelTestSupport.context().getProxyManager();
    pm.setRecordingSession(tunnel);
    Socket client = ProxyTestSupport.connect(pm.getHttpPort());
    ProxyTestSupport.send(client, "CONNECT " + base.substring(7) + " HTTP/1.1\r\n\r\n");
    ProxyTestSupport.readHead(client.getInputStream());
    client.close();
    ModelTestSupport.awaitComplete(tunnel, 1);
    pm.setRecordingSession(null);
    new HttpTraceExporter().write(file, tunnel);
    assertSameTransactions(tunnel, new SessionTraceImporter().read(file, null), true);
  }

  @Test
  public void summaryLeavesOutHeaders() throws Exception {
    File file = tempFile(".xml");
    new SummaryFileExporter().write(file, recorded);
    String text = new String(read(file), "UTF-8");
    assertFalse(text.indexOf("<headers") != -1);
    Session imported = new XmlSessionReader().read(file, null);
    assertSameTransactions(recorded, imported, false);
    assertNull(((Transaction) ModelTestSupport.transactions(imported).get(0)).getResponseHeader());
  }

  @Test
  public void csvHasARowPerTransaction() throws Exception {
    File file = tempFile(".csv");
    new CsvSessionExporter().write(file, recorded);
    String[] lines = new String(read(file), "UTF-8").split("\n");
    assertEquals(4, lines.length);
    assertTrue(lines[0].startsWith("\"URL\",\"Method\",\"HTTP Status\""));
    assertTrue(lines[1], lines[1].startsWith("\"" + base + "/a/one?x=1\",\"GET\",200,"));
    assertTrue(lines[2], lines[2].startsWith("\"" + base + "/a/two\",\"POST\",200,"));
    assertTrue(lines[2], lines[2].indexOf("\"text/plain; charset=UTF-8\"") != -1);
  }
}
