package com.xk72.charles.repeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.ProxyManager;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelTestSupport;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.util.List;

import org.junit.Test;

/**
 * Recorded requests sent again through the proxy engine to the loopback server: a single repeat
 * recorded into the recording session, and an advanced repeat with iterations and concurrency
 * recorded into a session of its own.
 */
public class RepeatTest {

  @Test
  public void repeatSendsTheRequestAgainAndRecordsIt() throws Exception {
    String base = "http://127.0.0.1:" + ModelTestSupport.serverPort();
    // One recorded POST with the body "payload" serves as the original.
    Session session = ModelTestSupport.record(new String[] {base + "/repeat/me?n=1"}, new String[] {"payload"});
    Transaction original = (Transaction) ModelTestSupport.transactions(session).get(0);
    // Server hits before the repeat; exactly one more must reach the server.
    int hits = ModelTestSupport.hits();

    ProxyManager pm = ModelTestSupport.context().getProxyManager();
    pm.setRecordingSession(session);
    try {
      // The repeat is recorded into whichever session is recording, so that session is set before
      // this call.
      new RepeatTask(new ModelNode[] {original}).repeatAll();
      List all = ModelTestSupport.awaitComplete(session, 2);
      assertEquals(2, all.size());
      Transaction repeated = (Transaction) all.get(1);
      assertEquals("POST", repeated.getMethod());
      assertEquals("/repeat/me", repeated.getPath());
      assertEquals("payload", new String(repeated.getRequestBody(), "UTF-8"));
      // The reply echoes the raw request line, so the repeat kept the query n=1 even though
      // getPath leaves it out.
      assertEquals("reply:POST /repeat/me?n=1 payload", repeated.getDecodedResponseBodyAsString());
      assertEquals(hits + 1, ModelTestSupport.hits());
      // the repeat sits beside the original in the tree
      assertTrue(repeated.getParent() == original.getParent());
    } finally {
      pm.setRecordingSession(null);
    }
  }

  @Test
  public void advancedRepeatRunsIterationsConcurrentlyIntoItsSession() throws Exception {
    String base = "http://127.0.0.1:" + ModelTestSupport.serverPort();
    Session session = ModelTestSupport.record(new String[] {base + "/batch/a", base + "/batch/b"}, new String[] {null, null});
    int hits = ModelTestSupport.hits();

    Session target = new Session();
    RepeatJob job = new RepeatJob(new ModelNode[] {session});
    // 4 iterations of the 2 recorded requests make 8 transactions and 8 server hits; concurrency 2
    // changes only how many run at once.
    job.setRepeatCount(4);
    job.setConcurrency(2);
    // With a target session of its own, no repeat goes into the source session.
    job.setSession(target);
    job.repeatAll();

    List repeated = ModelTestSupport.awaitComplete(target, 8);
    assertEquals(8, repeated.size());
    int a = 0;
    for (int i = 0; i < repeated.size(); i++) {
      Transaction t = (Transaction) repeated.get(i);
      assertEquals(200, t.getResponseStatus());
      if (t.getPath().equals("/batch/a"))
        a++;
    }
    assertEquals(4, a);
    assertEquals(hits + 8, ModelTestSupport.hits());
    // nothing went into the original session
    assertEquals(2, ModelTestSupport.transactions(session).size());
  }
}
