package com.xk72.charles.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.TestContext;
import com.xk72.charles.lib.multipart.MultipartParser;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelTestSupport;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.validator.gui.ValidatorSessionFrame;
import com.xk72.proxy.http.HttpFields;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Repeat and validate: the response bodies of a session posted through the proxy engine to the
 * markup and CSS validators, here a stand-in on loopback named by the validator address
 * properties, and the validator's SOAP reply read into the validator transactions.
 */
public class RepeatAndValidateTest {
  private static HttpServer validator;
  /** The field values the stand-in received, one list per request. */
  private static final List received = new ArrayList();

  private static final String REPLY =
    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
    + "<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\"><env:Body>"
    + "<m:markupvalidationresponse xmlns:m=\"http://www.w3.org/2005/10/markup-validator\">"
    + "<m:validity>false</m:validity>"
    + "<m:errors><m:errorcount>1</m:errorcount><m:errorlist><m:error>"
    + "<m:line>2</m:line><m:col>3</m:col><m:message>end tag for \"p\" omitted</m:message>"
    + "<m:messageid>70</m:messageid></m:error></m:errorlist></m:errors>"
    + "<m:warnings><m:warningcount>1</m:warningcount><m:warninglist><m:warning>"
    + "<m:line>1</m:line><m:message>no doctype</m:message></m:warning></m:warninglist></m:warnings>"
    + "</m:markupvalidationresponse></env:Body></env:Envelope>";

  @BeforeClass
  public static void startValidator() throws Exception {
    validator = TestContext.startServer(new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        try {
          byte[] body = TestContext.readAll(exchange.getRequestBody());
          MultipartParser parser = new MultipartParser(new ByteArrayInputStream(body),
            exchange.getRequestHeaders().getFirst("Content-Type"));
          List fields = new ArrayList();
          fields.add(exchange.getRequestURI().getPath());
          for (int i = 0; i < parser.getPartCount(); i++)
            fields.add(parser.getPartName(i) + "=" + parser.getPartValue(i));
          synchronized (received) {
            received.add(fields);
          }
          exchange.getResponseHeaders().add("Content-Type", "application/soap+xml; charset=utf-8");
          if (exchange.getRequestURI().getPath().equals("/css"))
            exchange.getResponseHeaders().add("X-W3C-Validator-Status", "Valid");
          TestContext.reply(exchange, REPLY.getBytes("UTF-8"));
        } catch (IOException e) {
          exchange.sendResponseHeaders(400, -1);
          exchange.close();
        }
      }
    });
    String base = "http://127.0.0.1:" + validator.getAddress().getPort();
    System.setProperty("validator.markup.url", base + "/markup");
    System.setProperty("validator.css.url", base + "/css");
    System.setProperty("validator.feed.url", base + "/feed");
  }

  @AfterClass
  public static void stopValidator() {
    validator.stop(0);
    System.getProperties().remove("validator.markup.url");
    System.getProperties().remove("validator.css.url");
    System.getProperties().remove("validator.feed.url");
  }

  private static Transaction completed(String url, String contentType, String body) throws Exception {
    Transaction t = new Transaction();
    t.setURL(new URL(url));
    t.setMethod("GET");
    t.setStatus(80);
    HttpFields response = new HttpFields();
    response.setFirstLine("HTTP/1.1 200 OK");
    response.addField("Content-Type", contentType);
    t.setResponseHeader(response);
    t.setResponseBody(body.getBytes("UTF-8"));
    t.setStartTime(System.currentTimeMillis());
    return t;
  }

  /**
   * Runs the task as startValidation would, with the session window it opens, but without the
   * main window that would show it.
   */
  private static void runTask(RepeatAndValidateTask task, ValidatorSession session) throws Exception {
    Field s = RepeatAndValidateTask.class.getDeclaredField("session");
    s.setAccessible(true);
    s.set(task, session);
    Field f = RepeatAndValidateTask.class.getDeclaredField("sessionFrame");
    f.setAccessible(true);
    f.set(task, new ValidatorSessionFrame(session));
    task.run();
  }

  @Test
  public void responsesArePostedToTheValidatorsAndTheRepliesRead() throws Exception {
    ModelTestSupport.context();
    Session recorded = new Session();
    Transaction page = completed("http://site.test/index.html", "text/html; charset=UTF-8", "<p>caf\u00e9\n  <b>x");
    Transaction duplicate = completed("http://site.test/copy.html", "text/html", "<p>caf\u00e9\n  <b>x");
    Transaction css = completed("http://site.test/s.css", "text/css", "p { color: red }");
    Transaction image = completed("http://site.test/i.png", "image/png", "PNG");
    recorded.addTransaction(page);
    recorded.addTransaction(duplicate);
    recorded.addTransaction(css);
    recorded.addTransaction(image);

    RepeatAndValidateTask task = new RepeatAndValidateTask(new ModelNode[] {recorded});
    ValidatorSession session = new ValidatorSession();
    // the same body twice is validated once, and the image not at all
    List nodes = new ArrayList();
    Field list = RepeatAndValidateTask.class.getDeclaredField("transactions");
    list.setAccessible(true);
    nodes.addAll((List) list.get(task));
    assertEquals(2, nodes.size());
    for (int i = 0; i < nodes.size(); i++)
      session.addValidatorTransaction((ValidatorTransaction) nodes.get(i));
    runTask(task, session);

    assertEquals(2, received.size());
    List markupFields = (List) received.get(0);
    assertEquals("/markup", markupFields.get(0));
    assertEquals("fragment=<p>caf\u00e9\n  <b>x", markupFields.get(1));
    assertEquals("output=soap12", markupFields.get(2));
    assertEquals("/css", ((List) received.get(1)).get(0));
    assertEquals("text=p { color: red }", ((List) received.get(1)).get(1));

    ValidatorTransaction markup = (ValidatorTransaction) nodes.get(0);
    assertTrue(markup.isComplete());
    assertFalse(markup.isFailed());
    assertFalse(markup.isValid());
    assertEquals(1, markup.getErrorCount());
    assertEquals(1, markup.getWarningCount());
    ValidatorMessage error = (ValidatorMessage) markup.getErrors().get(0);
    assertEquals(new Integer(2), error.getLine());
    assertEquals(new Integer(3), error.getCol());
    assertEquals("Line 2, column 3: end tag for \"p\" omitted", error.toString());
    assertEquals("Line 1: no doctype", markup.getWarnings().get(0).toString());

    // the status header wins over the messages in the reply
    ValidatorTransaction cssResult = (ValidatorTransaction) nodes.get(1);
    assertTrue(cssResult.isValid());

    ValidatorStatistics stats = new ValidatorStatistics();
    stats.collectNodes(new ModelNode[] {session});
    assertEquals(2, stats.getCompleteCount());
    assertEquals(1, stats.getInvalidCount());
  }

  @Test
  public void unreachableValidatorMarksTheEntryFailed() throws Exception {
    ModelTestSupport.context();
    Session recorded = new Session();
    recorded.addTransaction(completed("http://site.test/other.html", "text/html", "<p>other"));
    String old = System.getProperty("validator.markup.url");
    // a port that was free a moment ago: nothing answers there
    java.net.ServerSocket closed = new java.net.ServerSocket(0);
    int port = closed.getLocalPort();
    closed.close();
    System.setProperty("validator.markup.url", "http://127.0.0.1:" + port + "/markup");
    try {
      RepeatAndValidateTask task = new RepeatAndValidateTask(new ModelNode[] {recorded});
      ValidatorSession session = new ValidatorSession();
      Field list = RepeatAndValidateTask.class.getDeclaredField("transactions");
      list.setAccessible(true);
      ValidatorTransaction vt = (ValidatorTransaction) ((List) list.get(task)).get(0);
      session.addValidatorTransaction(vt);
      runTask(task, session);
      assertTrue(vt.isComplete());
      assertTrue(vt.isFailed());
    } finally {
      System.setProperty("validator.markup.url", old);
    }
  }
}
