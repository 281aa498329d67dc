/*
 * Lists the cookies in a message's headers as a name/value tree table. Cookie header values become
 * top-level rows. Cookies from Set-Cookie are grouped under Permanent Cookies or Session Cookies,
 * depending on whether they carry a Max-Age or an Expires. Each cookie row has child rows for the
 * attributes that are not null. canView accepts Cookie, Set-Cookie or Set-Cookie2, while
 * showTransaction parses the values of Cookie and Set-Cookie.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.CharlesBasicTreeCellRenderer;
import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.TreeExpander;
import com.xk72.charles.gui.lib.TableClickListener;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableColumns;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.viewers.base.BodyViewerBase;
import com.xk72.charles.lib.cookie.Cookie;
import com.xk72.charles.lib.cookie.CookieBase;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CookieViewer extends BodyViewerBase {
  /**
   * Rebuilt on every showTransaction; it holds only the latest table.
   */
  private JTreeTable table;

  /**
   * Header names shared by canView and showTransaction.
   */
  private static String COOKIE_HEADER = "Cookie";
  private static String SET_COOKIE_HEADER = "Set-Cookie";
  private static String SET_COOKIE2_HEADER = "Set-Cookie2";

  public final String getTitle() {
    return "Cookies";
  }

  public final int getKind() {
    return 4;
  }

  public final int getPriority() {
    return 70;
  }

  public final void showTransaction(Transaction txn, int type) {
    HttpMessage msg = getHeaders(txn, type);

    List requestCookies = new ArrayList();
    // getFieldValues returns every value of a repeated header, and one value can parse into
    // several cookies; null means the header is absent.
    String[] cvalues = msg.getFieldValues(COOKIE_HEADER);
    if (cvalues != null) {
      for (int i = 0; i < cvalues.length; i++) {
        requestCookies.addAll(CookieBase.parseCookieHeader(cvalues[i]));
      }
    }

    List permanentCookies = new ArrayList();
    List sessionCookies = new ArrayList();

    // The same array variable is reused for the Set-Cookie values.
    cvalues = msg.getFieldValues(SET_COOKIE_HEADER);
    if (cvalues != null) {
      for (int i = 0; i < cvalues.length; i++) {
        List cookieList = Cookie.parseSetCookieHeader(cvalues[i]);

        Cookie c;
        for (Iterator it = cookieList.iterator(); it.hasNext();) {
          c = (Cookie) it.next();

          // neither max age nor expiry: the cookie lasts only for the session
          if (c.getMaxAge() == null && c.getExpires() == null) {
            sessionCookies.add(c);
          } else {
            permanentCookies.add(c);
          }
        }
      }
    }

    DefaultTreeTableNode root = new DefaultTreeTableNode("Root");

    // Request cookies go straight under the hidden root, so they sit at top level beside the group
    // nodes.
    addCookieNodes(root, requestCookies);

    // A group node is added only when it has at least one cookie, so an empty group never shows.
    if (!permanentCookies.isEmpty()) {
      DefaultTreeTableNode dttn = new DefaultTreeTableNode("Permanent Cookies");
      addCookieNodes(dttn, permanentCookies);
      root.add(dttn);
    }
    if (!sessionCookies.isEmpty()) {
      DefaultTreeTableNode dttn = new DefaultTreeTableNode("Session Cookies");
      addCookieNodes(dttn, sessionCookies);
      root.add(dttn);
    }

    TreeTableColumns cols = new TreeTableColumns(root);
    cols.addColumn("Name");
    cols.addColumn("Value");

    table = new JTreeTable(cols) {
      public final Class getColumnClass(int col) {
        if (col == 0) {
          return TreeTableModel.class;
        } else {
          return Object.class;
        }
      }
    };

    table.getTree().setRootVisible(false);
    // Root handles are shown only when a Permanent or Session group exists.
    table.getTree().setShowsRootHandles(!permanentCookies.isEmpty() || !sessionCookies.isEmpty());
    table.addMouseListener(new TableClickListener(1));
    table.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());
    table.setTableHeader(null);

    ColumnWidths.styleTable(table, true);
    TreeExpander.expand(table.getTree(), true, Integer.MAX_VALUE);

    setContent(table);
  }

  /**
   * Each cookie becomes a row whose value is the cookie value, with Domain, Port and Path
   * children. A Cookie, which is the type Set-Cookie parsing yields, adds its response attributes.
   * Discard and Secure appear only when true, as the text "true".
   */
  private void addCookieNodes(DefaultTreeTableNode parent, List cookies) {
    for (Iterator it = cookies.iterator(); it.hasNext();) {
      DefaultTreeTableNode dttn;
      CookieBase c = (CookieBase) it.next();
      dttn =
              new DefaultTreeTableNode(c.getName(),
                                       new String[]{c.getValue()});
      addCookieField(dttn, "Domain", c.getDomain());
      addCookieField(dttn, "Port", c.getPort());
      addCookieField(dttn, "Path", c.getPath());
      if (c instanceof Cookie) {
        Cookie c2 = (Cookie) c;
        addCookieField(dttn, "Expires", c2.getExpires());
        addCookieField(dttn, "Max Age", c2.getMaxAge());
        if (c2.isDiscard()) {
          addCookieField(dttn, "Discard", "true");
        }
        if (c2.isSecure()) {
          addCookieField(dttn, "Secure", "true");
        }
        addCookieField(dttn, "Comment", c2.getComment());
        addCookieField(dttn, "Comment URL", c2.getCommentUrl());
        addCookieField(dttn, "Version", c2.getVersion());
      }
      parent.add(dttn);
    }
  }

  /**
   * Null values are skipped, so a cookie without a Path gets no Path row.
   */
  private static void addCookieField(DefaultTreeTableNode parent, String name, String value) {
    if (value != null) {
      DefaultTreeTableNode dttn =
              new DefaultTreeTableNode(name,
                                       new String[]{value});

      parent.add(dttn);
    }
  }

  /**
   * True when the headers exist and any of the three cookie headers is present; null headers give
   * false.
   */
  public final boolean canView(Transaction txn, int type) {
    HttpMessage msg = getHeaders(txn, type);
    if (msg != null) {
      if (msg.get(COOKIE_HEADER) != null ||
              msg.get(SET_COOKIE_HEADER) != null ||
              msg.get(SET_COOKIE2_HEADER) != null
              ) {
        return true;
      }
    }
    return false;
  }
}
