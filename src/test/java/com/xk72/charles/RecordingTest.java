package com.xk72.charles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.util.List;

import org.junit.Test;

/**
 * Traffic through the HTTP proxy recorded into the recording session, with the recording
 * settings' size limit and ignored locations applied, and nothing recorded while recording is
 * off.
 */
public class RecordingTest {

  @Test
  public void recordsTrafficThroughTheProxy() throws Exception {
    CharlesContext ctx = TestContext.get();
    ProxyManager pm = ctx.getProxyManager();
    int port = TestContext.serverPort();
    String base = "http://127.0.0.1:" + port;

    // A fresh session, so only this test's transactions are counted.
    Session session = new Session();
    pm.setRecordingSession(session);
    try {
      assertEquals("200 reply:/first", TestContext.fetch(base + "/first"));
      List recorded = TestContext.awaitTransactions(session, 1);
      assertEquals(1, recorded.size());
      // A transaction can show up before its response is recorded, so the path, status and body
      // are read only after its end time is set.
      Transaction t = TestContext.awaitComplete((Transaction) recorded.get(0));
      assertEquals("/first", t.getPath());
      assertEquals(200, t.getResponseStatus());
      assertEquals("reply:/first", new String(t.getResponseBody(), "UTF-8"));

      // recording off: the request still goes through, but nothing is added
      pm.setRecordingSession(null);
      assertEquals("200 reply:/off", TestContext.fetch(base + "/off"));
      // There is nothing to wait for when no transaction should appear, so a fixed pause gives a
      // late recording time to show up.
      Thread.sleep(300);
      assertEquals(1, TestContext.transactions(session).size());
    } finally {
      pm.setRecordingSession(null);
    }
  }

  @Test
  public void appliesIgnoredLocationsAndSizeLimit() throws Exception {
    CharlesContext ctx = TestContext.get();
    ProxyManager pm = ctx.getProxyManager();
    RecordingConfiguration rc = ctx.getConfiguration().getRecordingConfiguration();
    int port = TestContext.serverPort();
    String base = "http://127.0.0.1:" + port;
    int oldLimit = rc.getLimit();

    Session session = new Session();
    pm.setRecordingSession(session);
    rc.getIgnoreHosts().add("127.0.0.1:" + port + "/ignored*");
    // A limit of 1 is expected to cut the recorded body to 1024 * 1024 = 1,048,576 bytes of the
    // 1,572,864 sent.
    rc.setLimit(1);
    try {
      assertEquals("200 reply:/ignored/page", TestContext.fetch(base + "/ignored/page"));
      String big = TestContext.fetch(base + "/big");
      // The 4 is the "200 " status prefix added by fetch, so the client received the whole body.
      assertEquals(4 + 3 * 512 * 1024, big.length());

      // Only /big is recorded, because /ignored/page matches the ignored location.
      List recorded = TestContext.awaitTransactions(session, 1);
      assertEquals(1, recorded.size());
      Transaction t = TestContext.awaitComplete((Transaction) recorded.get(0));
      assertEquals("/big", t.getPath());
      Thread.sleep(300);
      assertEquals(1, TestContext.transactions(session).size());
      // the recorded body stops at the one megabyte limit, the client got it all
      assertEquals(1024 * 1024, t.getResponseBody().length);
      assertTrue(t.getResponseBody()[0] == 'x');
    } finally {
      pm.setRecordingSession(null);
      // All ignored locations are cleared, not just the one added here.
      rc.getIgnoreHosts().getLocationPatterns().clear();
      rc.setLimit(oldLimit);
    }
  }
}
