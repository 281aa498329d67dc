package com.xk72.charles.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.xk72.charles.ProxyManager;
import com.xk72.proxy.http.HttpFields;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Traffic through the proxy recorded into a Session: transactions in order of time and in the
 * tree of hosts and paths, with model events for listeners; and the session rules they rest on.
 */
public class SessionRecordingTest {

  /**
   * Counts the events a session window would get.
   */
  static final class Events implements ModelEventListener, ModelDescendantListener {
    final List added = new ArrayList();
    final List removed = new ArrayList();
    int changed;

    public synchronized void childAdded(ModelEvent e) {
      added.add(e.getSubject());
    }

    public synchronized void childRemoved(ModelEvent e) {
      removed.add(e.getSubject());
    }

    public synchronized void childChanged(ModelEvent e) {
      changed++;
    }

    public synchronized void modelChildAdded(ModelEvent e) {
      added.add(e.getSubject());
    }

    public synchronized void modelChildRemoved(ModelEvent e) {
      removed.add(e.getSubject());
    }

    public void modelChanged(ModelEvent e) {
    }
  }

  @Test
  public void proxiedRequestsBecomeTransactionsInTheSession() throws Exception {
    ProxyManager pm = ModelTestSupport.context().getProxyManager();
    String base = "http://127.0.0.1:" + ModelTestSupport.serverPort();
    Session session = new Session();
    Events events = new Events();
    session.addModelListener(events);
    session.addModelDescendantListener(events);

    pm.setRecordingSession(session);
    try {
      ModelTestSupport.fetch(base + "/dir/page.html?q=1", null, null);
      ModelTestSupport.fetch(base + "/dir/sub/data", "posted", base + "/dir/page.html?q=1");
      ModelTestSupport.fetch(base + "/top", null, null);
      ModelTestSupport.awaitComplete(session, 3);
    } finally {
      pm.setRecordingSession(null);
    }

    List sequence = ModelTestSupport.transactions(session);
    assertEquals(3, sequence.size());
    Transaction first = (Transaction) sequence.get(0);
    Transaction post = (Transaction) sequence.get(1);
    Transaction top = (Transaction) sequence.get(2);
    assertEquals("/dir/page.html", first.getPath());
    assertEquals("q=1", first.getQuery());
    assertEquals("POST", post.getMethod());
    assertEquals("posted", new String(post.getRequestBody(), "UTF-8"));
    assertEquals("reply:POST /dir/sub/data posted", post.getDecodedResponseBodyAsString());
    assertEquals(200, top.getResponseStatus());
    assertTrue(((HttpFields) top.getResponseHeader()).getFirstLine().startsWith("HTTP/1."));

    // one host, the paths below it, each transaction under the path of its directory
    assertEquals(1, session.size());
    Host host = (Host) session.getChildren().get(0);
    assertEquals("http://127.0.0.1:" + ModelTestSupport.serverPort(), host.toString());
    Path dir = host.getPathByName("dir");
    assertSame(dir, first.getParent());
    Path sub = dir.getPathByName("sub");
    assertSame(sub, post.getParent());
    assertEquals("/dir/sub/", sub.getFullPathName());
    assertSame(host, top.getParent());

    // the POST named the page as its referer
    assertEquals(1, first.getReferees().size());
    assertSame(post, first.getReferees().get(0));

    // the host reached the session's own listeners, the paths and transactions its descendant listeners
    assertTrue(events.added.contains(host));
    assertTrue(events.added.contains(dir));
    assertTrue(events.added.contains(first) && events.added.contains(post) && events.added.contains(top));
    assertTrue(events.changed > 0);

    // removing the last transaction of a path removes the emptied paths too
    post.remove();
    assertNull(dir.getPathByName("sub"));
    assertTrue(events.removed.contains(post));
    assertTrue(events.removed.contains(sub));
    assertSame(dir, first.getParent());
  }

  @Test
  public void transactionsOfAnotherSessionAreMovedIn() throws Exception {
    Session from = new Session();
    Transaction t = new Transaction();
    t.setURL(new java.net.URL("https://h.example/a/b"));
    t.setActualPort(443);
    from.addTransaction(t);
    Session to = new Session();
    to.addSession(from);
    assertTrue(from.isEmpty());
    assertEquals("https://h.example", to.getChildren().get(0).toString());
    assertSame(t, ModelTestSupport.transactions(to).get(0));
    assertTrue(to.isDirty());
    to.clear();
    assertTrue(to.isEmpty());
    assertFalse(to.getChildren().contains(t));

    // a node that still has a parent is refused and not listed under another
    Session other = new Session();
    to.addTransaction(t);
    try {
      other.addChild(t);
      fail();
    } catch (IllegalStateException e) {
      assertTrue(other.isEmpty());
    }
  }
}
