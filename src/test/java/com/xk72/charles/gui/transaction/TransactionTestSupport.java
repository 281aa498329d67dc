package com.xk72.charles.gui.transaction;

import static org.junit.Assert.assertEquals;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.find.FindCriteria;
import com.xk72.charles.gui.session.cache.NodeSelectionListener;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * What the tests of the transaction views share: the one context of the process, made from a
 * configuration file in a temporary folder, the transactions a session recorded, the component a
 * view shows, an FLV body, and a stand-in for the session window. Loopback servers and the client
 * that goes through the proxy come from TestContext.
 */
public final class TransactionTestSupport {

  /**
   * Static helpers only; there is nothing to instantiate.
   */
  private TransactionTestSupport() {
  }

  /**
   * The context of the process (one per process, shared with the other test classes); the first
   * class to ask makes it from a configuration file in a new temporary folder named after the
   * prefix.
   */
  public static CharlesContext context(String prefix) throws Exception {
    // The context is one per process. Only the first caller's prefix names the folder; later
    // callers get the same context whatever prefix they pass.
    CharlesContext ctx = CharlesContext.getInstance();
    if (ctx == null) {
      // A temporary file is created and then swapped for a directory, so the folder gets a fresh
      // unique name.
      File dir = File.createTempFile(prefix, "");
      dir.delete();
      dir.mkdirs();
      // Must be set before testInstance(), which makes the context from this configuration path.
      System.setProperty("charles.config", new File(dir, "test.config").getAbsolutePath());
      ctx = CharlesContext.testInstance();
    }
    return ctx;
  }

  /**
   * The context, started with its HTTP proxy on a free port and no SOCKS proxy.
   */
  public static CharlesContext startProxy(String prefix) throws Exception {
    CharlesContext ctx = context(prefix);
    // A free port avoids clashes with whatever else is listening. Callers read the chosen port
    // back from the proxy manager.
    ctx.getConfiguration().getProxyConfiguration().setDynamicHTTPPort(true);
    ctx.getConfiguration().getProxyConfiguration().setEnableSOCKSProxy(false);
    // Started only after both settings above, so the proxy comes up with them.
    ctx.start();
    return ctx;
  }

  /**
   * Checks that the answer is a 200 and reads its body to the end.
   */
  public static void readOk(HttpURLConnection conn) throws IOException {
    // Fails the test at once on any other status, before the body is touched.
    assertEquals(200, conn.getResponseCode());
    InputStream in = conn.getInputStream();
    // Drains the body so the whole exchange has passed through the proxy before the caller goes
    // on.
    while (in.read() != -1) {
    }
    in.close();
  }

  /**
   * Adds the transactions under the node to the list.
   */
  public static void collect(ModelNode node, List result) {
    // Transactions are leaves. Only other nodes are walked into.
    if (node instanceof Transaction) {
      result.add(node);
    } else {
      // Walks a copy of the children, so nodes the proxy adds while recording cannot disturb the
      // iteration.
      for (Iterator i = new ArrayList(node.getChildren()).iterator(); i.hasNext();) {
        collect((ModelNode) i.next(), result);
      }
    }
  }

  /**
   * The first component, the given one or one inside it, of one of the types.
   */
  public static Component find(Component c, Class... types) {
    // The component itself is tested before its children, so an outer match wins over an inner
    // one.
    for (int i = 0; i < types.length; i++) {
      if (types[i].isInstance(c)) {
        return c;
      }
    }
    // Depth-first, children in order. Returns null when nothing in the tree matches, including
    // when types is empty.
    if (c instanceof Container) {
      Component[] children = ((Container) c).getComponents();
      for (int i = 0; i < children.length; i++) {
        Component found = find(children[i], types);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * An FLV file of 45 bytes with the given flags (4 audio, 1 video) and two Sorenson H.263 video
   * tags, at 0 and 1000 ms.
   */
  public static byte[] flv(int flags) {
    return new byte[] {
        'F', 'L', 'V', 1, (byte) flags, 0, 0, 0, 9,
        0, 0, 0, 0,
        9, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0x22,
        0, 0, 0, 12,
        9, 0, 0, 1, 0, 0x03, (byte) 0xe8, 0, 0, 0, 0, 0x22,
        0, 0, 0, 12};
  }

  /**
   * Takes the place of the session window, which the frames tell about double-clicked rows.
   */
  public static final class Selector implements NodeSelectionListener {
    public boolean select(ModelNode node) {
      // Accepts every node without acting on it.
      return true;
    }

    public void select(FindCriteria criteria) {
    }
  }
}
