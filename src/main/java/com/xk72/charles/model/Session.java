/*
 * Root of a captured session: transactions are filed under one Host node per protocol, host and
 * port, then under Path nodes per directory segment. It also links each transaction to the earlier
 * transaction named in its Referer header, through a map of weakly held transactions keyed by
 * normalized URL. The dirty flag and the referer map are transient, so after deserialization the
 * flag is false and the map starts out null.
 */
package com.xk72.charles.model;

import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.lib.UrlCodec;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Session extends ModelNode {
  private static final long serialVersionUID = -3104330699800632259L;
  private transient Map refererMap;
  private Map hostsByName;
  private long whenCreated = System.currentTimeMillis();
  private transient boolean dirty;

  public Session() {
    super();
    hostsByName = new HashMap();
  }

  /**
   * The lookup maps are emptied here, and super.clear then removes every child node through
   * removeChild, firing a removal event for each.
   */
  public synchronized void clear() {
    hostsByName.clear();
    if (refererMap != null) {
      refererMap.clear();
    }
    super.clear();
    setDirty(true);
  }

  public String toString() {
    return "Session";
  }

  /**
   * The host entry is dropped whenever a Host is passed, even if it was not a child.
   */
  public synchronized boolean removeChild(ModelNode node) {
    boolean removed = super.removeChild(node);
    if (node instanceof Host) {
      hostsByName.remove(hostKey((Host) node));
    }
    return removed;
  }

  /**
   * The transaction is first registered under its own URL, then linked to its referer; findReferer
   * rejects a match on itself, so a page whose Referer is its own URL is not linked to itself. For
   * a text/html response the link just made is undone, and only then is the transaction filed in
   * the tree.
   */
  public void addTransaction(Transaction transaction) {
    addAsReferer(transaction);
    Transaction referer = findReferer(transaction);
    if (referer != null) {
      addToReferer(transaction, referer);
    }
    maybeRemoveFromReferer(transaction);
    addToModel(transaction);
  }

  public void addSession(Session session) {
    List children = session.getChildren();
    addChildrenFrom(children);
  }

  /**
   * Works on a copy because node.remove detaches transactions from the other session's tree, and
   * emptying a Path can prune it from the list being walked. Non-transaction nodes are descended
   * into but not moved.
   */
  private void addChildrenFrom(List children) {
    ArrayList list = new ArrayList(children);
    for (Iterator i = list.iterator(); i.hasNext();) {
      ModelNode node = (ModelNode) i.next();
      if (node instanceof Transaction) {
        node.remove();
        addTransaction((Transaction) node);
      } else {
        addChildrenFrom(node.getChildren());
      }
    }
  }

  void addAsReferer(Transaction transaction) {
    if (transaction.isHttp()) {
      Map map;
      // The map is created lazily under this session's lock, then filled under the map's own lock.
      synchronized (this) {
        map = refererMap;
        if (map == null) {
          refererMap = new HashMap();
          map = refererMap;
        }
      }
      synchronized (map) {
        try {
          // A transaction whose URL cannot be built or normalized is skipped as a referer. Entries
          // are weak, so a transaction that is no longer held elsewhere can be collected, and its
          // lookup then yields null.
          String key = UrlCodec.normalizeKey(transaction.toURLWithPort().toString());
          map.put(key, new WeakReference(transaction));
        } catch (IllegalArgumentException e) {
        } catch (MalformedURLException e) {
        }
      }
    }
  }

  void addToReferer(Transaction transaction, Transaction referer) {
    if (referer != null) {
      referer.addReferee(transaction);
      setDirty(true);
    }
  }

  Transaction findReferer(Transaction transaction) {
    if (transaction.getRequestHeader() != null) {
      String referer = transaction.getRequestHeader().get("Referer");
      Map map;
      Transaction refererTransaction = null;
      synchronized (this) {
        map = refererMap;
      }
      if (map != null) {
        synchronized (map) {
          if (referer != null) {
            try {
              URL checkUrl = new URL(referer);
              if (checkUrl.getFile() == null || checkUrl.getFile().length() == 0) {
                checkUrl = new URL(referer + "/");
              }
              // Ports are resolved and the result is normalized, as in addAsReferer, so both sides
              // produce the same key; a malformed Referer gives null.
              String key = UrlCodec.normalizeKey(UrlPortResolver.resolve(checkUrl).toString());
              WeakReference ref = (WeakReference) map.get(key);
              refererTransaction = (ref != null) ? (Transaction) ref.get() : null;
              if (refererTransaction == transaction) {
                refererTransaction = null;
              }
            } catch (MalformedURLException e) {
            } catch (IllegalArgumentException e) {
            }
          }
        }
      }
      return refererTransaction;
    } else {
      return null;
    }
  }

  void maybeRemoveFromReferer(Transaction transaction) {
    if (transaction.getResponseHeader() != null) {
      String mediaType = ContentTypes.getMediaType(transaction.getResponseHeader());
      if (mediaType != null && mediaType.equals("text/html")) {
        Transaction referer = findReferer(transaction);
        if (referer != null) {
          referer.removeReferee(transaction);
        }
      }
    }
  }

  protected Path makePathFor(Transaction transaction) {
    String key = transaction.getProtocol() + "://" + transaction.getHost() + ":" + transaction.getPort();
    String path = transaction.getPath();
    Host host;
    // Hosts are created under the session lock so each key gets one Host, and paths are resolved
    // under that Host's lock so two transactions cannot create twin segments.
    synchronized (this) {
      host = (Host) hostsByName.get(key);
      if (host == null) {
        host = new Host();
        host.setProtocol(transaction.getProtocol());
        host.setHostName(transaction.getHost());
        host.setPort(transaction.getPort());
        host.setActualPort(transaction.getActualPort());
        addHost(host);
      }
    }
    synchronized (host) {
      return resolvePath(host, path);
    }
  }

  private static Path resolvePath(Path parent, String path) {
    // Appending END makes the last token a fragment that never becomes a node, so the final
    // segment acts as a file name: "/a/b/c.html" and "/a/b/" both file under b, and "/" or an
    // empty path files under the Host itself.
    StringTokenizer st = new StringTokenizer(path + "END", "/");
    Path targetPath = parent;
    while (st.hasMoreTokens()) {
      String element = st.nextToken();
      if (!st.hasMoreTokens()) {
        return targetPath;
      } else {
        Path child = targetPath.getPathByName(element);
        if (child == null) {
          child = new Path();
          child.setPathName(element);
          targetPath.addChild(child);
        }
        targetPath = child;
      }
    }
    return targetPath;
  }

  protected void addToModel(Transaction transaction) {
    Path path = makePathFor(transaction);
    path.addChild(transaction);
    setDirty(true);
  }

  private void addHost(Host host) {
    hostsByName.put(hostKey(host), host);
    addChild(host);
  }

  private static String hostKey(Host host) {
    StringBuffer sb = new StringBuffer();
    sb.append(host.getProtocol());
    sb.append("://");
    sb.append(host.getHostName());
    sb.append(":");
    sb.append(host.getPort());
    String key = sb.toString();
    return key;
  }

  public long getWhenCreated() {
    return whenCreated;
  }

  public void setWhenCreated(long whenCreated) {
    this.whenCreated = whenCreated;
  }

  public boolean isDirty() {
    return dirty;
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }
}
