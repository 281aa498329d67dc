/*
 * Shows the HTTP authentication headers of a request or response as a two-column name/value tree
 * table. canView accepts a message that has any of the four credential or challenge headers.
 * showTransaction adds one branch per header that is present, labelled Server or Proxy, and hands
 * each raw value to AuthParser through the two helpers. Parse results become rows of parameters or
 * raw data. A ParseException becomes a single message row, so the viewer still shows which header
 * was there.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.CharlesBasicTreeCellRenderer;
import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.TreeExpander;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableColumns;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.viewers.base.BodyViewerBase;
import com.xk72.charles.lib.AuthChallenge;
import com.xk72.charles.lib.AuthCredentials;
import com.xk72.charles.lib.AuthParam;
import com.xk72.charles.lib.AuthParser;
import com.xk72.charles.lib.BasicCredentials;
import com.xk72.charles.lib.DigestCredentials;
import com.xk72.charles.lib.ParsedChallenge;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;

import java.text.ParseException;
import java.util.Iterator;
import java.util.List;

public final class AuthenticationViewer extends BodyViewerBase {
  /**
   * True only when the message headers exist and at least one of Authorization, WWW-Authenticate,
   * Proxy-Authorization or Proxy-Authenticate is set; null headers give false.
   */
  public final boolean canView(Transaction txn, int type) {
    HttpMessage msg = getHeaders(txn, type);

    if (msg != null) {
      if (msg.get("Authorization") != null ||
              msg.get("WWW-Authenticate") != null ||
              msg.get("Proxy-Authorization") != null ||
              msg.get("Proxy-Authenticate") != null) {
        return true;
      }
    }
    return false;
  }

  public final String getTitle() {
    return "Authentication";
  }

  public final int getKind() {
    return 4;
  }

  public final int getPriority() {
    return 70;
  }

  public final void showTransaction(Transaction txn, int type) {
    JTreeTable table;

    HttpMessage msg = getHeaders(txn, type);

    DefaultTreeTableNode root = new DefaultTreeTableNode("Root");

    TreeTableColumns cols = new TreeTableColumns(root);
    cols.addColumn("Name");
    cols.addColumn("Value");

    // The call order fixes the order of the branches: credentials come before challenges, and
    // Server comes before Proxy. A header that is absent adds nothing, because both helpers return
    // early on a null value.
    addCredentialNode(root, "Server", msg.get("Authorization"));
    addCredentialNode(root, "Proxy", msg.get("Proxy-Authorization"));
    addChallengeNode(root, "Server", msg.get("WWW-Authenticate"));
    addChallengeNode(root, "Proxy", msg.get("Proxy-Authenticate"));

    // Column 0 reports TreeTableModel.class, which the tree table uses to draw the tree in that
    // column; the Value column renders as plain objects.
    table = new JTreeTable(cols) {
      public final Class getColumnClass(int col) {
        if (col == 0) {
          return TreeTableModel.class;
        } else {
          return Object.class;
        }
      }
    };

    // The root is hidden so the Server and Proxy nodes show as top-level rows, and root handles
    // let those rows collapse.
    table.getTree().setRootVisible(false);
    table.getTree().setShowsRootHandles(true);
    table.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());
    table.setTableHeader(null);

    ColumnWidths.styleTable(table, true);
    // Integer.MAX_VALUE is the depth limit, so every level of the tree opens at once.
    TreeExpander.expand(table.getTree(), true, Integer.MAX_VALUE);

    setContent(table);
  }

  /**
   * The value is trimmed before parsing, which addCredentialNode does not do. The branch nests as
   * type node, then a "<Scheme> Authentication Challenge" node, then detail rows; a scheme
   * "digest" shows as "Digest Authentication Challenge".
   */
  private static void addChallengeNode(DefaultTreeTableNode parent, String type, String value) {
    DefaultTreeTableNode parent2, node;
    if (value == null) {
      return;
    }
    parent2 = new DefaultTreeTableNode(type);

    value = value.trim();

    try {
      AuthChallenge ob = AuthParser.parseChallenge(value);

      node = new DefaultTreeTableNode(capitalize(ob.getScheme()) + " Authentication Challenge");

      // Only a ParsedChallenge gets detail rows; any other AuthChallenge shows just its scheme
      // heading.
      if (ob instanceof ParsedChallenge) {
        ParsedChallenge pc = (ParsedChallenge) ob;
        // When parameters were parsed, each one becomes a row with a capitalized name, so "realm"
        // shows as "Realm". Otherwise a single row carries the raw data.
        if (pc.getParams() != null) {
          List params = pc.getParams();
          AuthParam param;
          for (Iterator paramIt = params.iterator(); paramIt.hasNext();) {
            param = (AuthParam) paramIt.next();
            node.add(new DefaultTreeTableNode(capitalize(param.getName()), new String[]{param.getValue()}));
          }
        } else {
          node.add(new DefaultTreeTableNode("Data",
                                            new String[]{pc.getData()}));
        }
        // A parse error recorded on the challenge adds its message and the raw data, after any
        // parameter rows already added.
        if (pc.getError() != null) {
          node.add(new DefaultTreeTableNode("Parse Failed",
                                            new String[]{pc.getError().getMessage()}));
          node.add(new DefaultTreeTableNode("Data",
                                            new String[]{pc.getData()}));
        }
      }
      parent2.add(node);
    } catch (ParseException pe) {
      parent2.add(new DefaultTreeTableNode("ParseException: " + pe.getMessage()));
    }
    parent.add(parent2);
  }

  /**
   * Mirrors addChallengeNode for credential headers, without trimming. Basic credentials show User
   * ID, plus Password only when it is non-null. Digest credentials list their parameters, or raw
   * data, plus the error rows. Any other scheme shows only its heading.
   */
  private static void addCredentialNode(DefaultTreeTableNode parent, String type, String value) {
    DefaultTreeTableNode parent2, node;
    if (value == null) {
      return;
    }
    parent2 = new DefaultTreeTableNode(type);

    try {
      AuthCredentials ob = AuthParser.parseCredentials(value);

      node = new DefaultTreeTableNode(capitalize(ob.getScheme()) + " Authentication");

      if (ob instanceof BasicCredentials) {
        BasicCredentials bc = (BasicCredentials) ob;
        node.add(new DefaultTreeTableNode("User ID", new String[]{bc.getUsername()}));
        if (bc.getPassword() != null) {
          node.add(new DefaultTreeTableNode("Password", new String[]{bc.getPassword()}));
        }
      } else if (ob instanceof DigestCredentials) {
        DigestCredentials dc = (DigestCredentials) ob;
        if (dc.getParams() != null) {
          List params = dc.getParams();
          AuthParam param;
          for (Iterator paramIt = params.iterator(); paramIt.hasNext();) {
            param = (AuthParam) paramIt.next();
            node.add(new DefaultTreeTableNode(capitalize(param.getName()), new String[]{param.getValue()}));
          }
        } else {
          node.add(new DefaultTreeTableNode("Data", new String[]{dc.getData()}));
        }
        if (dc.getError() != null) {
          node.add(new DefaultTreeTableNode("Parse Failed", new String[]{dc.getError().getMessage()}));
          node.add(new DefaultTreeTableNode("Data", new String[]{dc.getData()}));
        }
      }

      parent2.add(node);
    } catch (ParseException pe) {
      parent2.add(new DefaultTreeTableNode("ParseException: " + pe.getMessage()));
    }
    parent.add(parent2);
  }

  /**
   * Uppercases only the first character and leaves the rest as is, so "nonce" becomes "Nonce". An
   * empty string is returned unchanged, and s must not be null.
   */
  private static String capitalize(String s) {
    if (s.length() > 0) {
      return s.substring(0, 1).toUpperCase() + s.substring(1);
    } else {
      return s;
    }
  }
}
