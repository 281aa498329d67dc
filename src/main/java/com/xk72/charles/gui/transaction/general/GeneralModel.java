package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.SizeFormatter;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.TreeTableColumns;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionSource;
import com.xk72.proxy.HttpMessage;

import java.net.MalformedURLException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Overview of one transaction for a General tab: its URL, status and protocol, its properties
 * (such as the Client Process), its timing and its sizes. The first of the given nodes is shown;
 * an editable copy shows its transaction.
 */
public class GeneralModel extends GeneralViewBase {

  /**
   * Shown for every value that is missing or does not apply.
   */
  private static final String EMPTY_VALUE = "-";

  private DefaultTreeTableNode root = new DefaultTreeTableNode();
  private TreeTableColumns treeModel = new TreeTableColumns(root);

  private DefaultTreeTableNode url = new DefaultTreeTableNode("URL");
  private DefaultTreeTableNode status = new DefaultTreeTableNode("Status");
  private DefaultTreeTableNode responseCode = new DefaultTreeTableNode("Response Code");
  private DefaultTreeTableNode protocol = new DefaultTreeTableNode("Protocol");
  private DefaultTreeTableNode method = new DefaultTreeTableNode("Method");
  private DefaultTreeTableNode contentType = new DefaultTreeTableNode("Content-Type");
  private DefaultTreeTableNode clientAddress = new DefaultTreeTableNode("Client Address");
  private DefaultTreeTableNode remoteAddress = new DefaultTreeTableNode("Remote Address");
  private DefaultTreeTableNode error = new DefaultTreeTableNode("Error");
  private DefaultTreeTableNode properties = new DefaultTreeTableNode("Properties");

  private DefaultTreeTableNode timing = new DefaultTreeTableNode("Timing");
  private DefaultTreeTableNode requestStart = new DefaultTreeTableNode("Request Start Time");
  private DefaultTreeTableNode responseStart = new DefaultTreeTableNode("Response Start Time");
  private DefaultTreeTableNode end = new DefaultTreeTableNode("Response End Time");
  private DefaultTreeTableNode duration = new DefaultTreeTableNode("Duration");
  private DefaultTreeTableNode latency = new DefaultTreeTableNode("Latency");

  private DefaultTreeTableNode size = new DefaultTreeTableNode("Size");
  private DefaultTreeTableNode requestHeaderSize = new DefaultTreeTableNode("Request Header");
  private DefaultTreeTableNode requestBodySize = new DefaultTreeTableNode("Request Body");
  private DefaultTreeTableNode responseHeaderSize = new DefaultTreeTableNode("Response Header");
  private DefaultTreeTableNode responseBodySize = new DefaultTreeTableNode("Response Body");

  public GeneralModel() {
    treeModel.addColumn("Name");
    // The component type of String[] is String.class, so the Value column is typed as strings.
    treeModel.addColumn("Value", new String[0].getClass().getComponentType());

    root.add(url);
    root.add(status);
    root.add(responseCode);
    root.add(protocol);
    root.add(method);
    root.add(contentType);
    root.add(clientAddress);
    root.add(remoteAddress);
    root.add(error);
    root.add(properties);
    root.add(timing);
    timing.add(requestStart);
    timing.add(responseStart);
    timing.add(end);
    timing.add(duration);
    timing.add(latency);
    root.add(size);
    size.add(requestHeaderSize);
    size.add(requestBodySize);
    size.add(responseHeaderSize);
    size.add(responseBodySize);
    // Every value shows "-" until a transaction is given.
    showEmpty();
  }

  public final TreeTableModel getTreeTableModel() {
    return treeModel;
  }

  public void updateValues(ModelNode[] nodes) {
    Transaction t = null;
    // Only the first node counts. A TransactionSource, such as an editable copy, shows the
    // transaction its getSource returns.
    if (nodes != null && nodes.length > 0) {
      if (nodes[0] instanceof Transaction) {
        t = (Transaction) nodes[0];
      } else if (nodes[0] instanceof TransactionSource) {
        t = ((TransactionSource) nodes[0]).getSource();
      }
    }
    // No nodes, or a first node of another kind, empties the view.
    if (t == null) {
      showEmpty();
      return;
    }

    try {
      url.setValue(t.toURL().toString());
    } catch (MalformedURLException e) {
      // A URL that cannot be formed falls back to the transaction's own text.
      url.setValue(t.toString());
    }
    status.setValue(Transaction.statusText(t.getStatus()));
    HttpMessage response = t.getResponseHeader();
    // Without a response header there is neither a response code nor a Content-Type.
    responseCode.setValue(response != null ? String.valueOf(t.getResponseStatus()) : EMPTY_VALUE);
    protocol.setValue(orEmpty(t.getProtocolVersion()));
    method.setValue(orEmpty(t.getMethod()));
    contentType.setValue(response != null ? orEmpty(response.getField("Content-Type")) : EMPTY_VALUE);
    clientAddress.setValue(t.getClientAddress() != null ? t.getClientAddress().getHostAddress() : EMPTY_VALUE);
    remoteAddress.setValue(t.getRemoteAddress() != null ? t.getRemoteAddress().toString() : EMPTY_VALUE);
    error.setValue(t.getException() != null ? t.getException().toString() : EMPTY_VALUE);
    // Children are rebuilt on every update, so properties of the previous transaction never
    // remain.
    properties.removeAllChildren();
    // A TreeMap lists the properties sorted by key, so the keys must be comparable with each
    // other.
    for (Iterator i = new TreeMap(t.getProperties()).entrySet().iterator(); i.hasNext();) {
      Map.Entry property = (Map.Entry) i.next();
      properties.add(new DefaultTreeTableNode(property.getKey(), String.valueOf(property.getValue())));
    }
    // With properties the row shows no value of its own, only its children; without any it shows
    // "-".
    properties.setValue(properties.isEmpty() ? EMPTY_VALUE : null);
    // A structure event, because the children were replaced rather than only their values changed.
    treeModel.fireTreeStructureChanged(properties.getPath());

    // Times of 0 or less show "-" instead of a date.
    requestStart.setValue(t.getStartTime() > 0 ? formatDate(new Date(t.getStartTime())) : EMPTY_VALUE);
    responseStart.setValue(t.getResponseTime() > 0 ? formatDate(new Date(t.getResponseTime())) : EMPTY_VALUE);
    end.setValue(t.getEndTime() > 0 ? formatDate(new Date(t.getEndTime())) : EMPTY_VALUE);
    // Only when the start is set and the end is not before it; e.g. start 1000 and end 1250 give a
    // duration of 250 ms.
    if (t.getStartTime() > 0 && t.getEndTime() >= t.getStartTime()) {
      duration.setValue(SizeFormatter.formatDuration(t.getEndTime() - t.getStartTime()));
    } else {
      duration.setValue(EMPTY_VALUE);
    }
    // Latency is the time from the request start to the response start, with the same rules as the
    // duration.
    if (t.getStartTime() > 0 && t.getResponseTime() >= t.getStartTime()) {
      latency.setValue(SizeFormatter.formatDuration(t.getResponseTime() - t.getStartTime()));
    } else {
      latency.setValue(EMPTY_VALUE);
    }

    // The Size row is the request and response totals together, the same sum the Sizes chart uses.
    requestHeaderSize.setValue(formatter.formatSize(t.getRequestHeaderSize()));
    requestBodySize.setValue(formatter.formatSize(t.getRequestSize()));
    responseHeaderSize.setValue(formatter.formatSize(t.getResponseHeaderSize()));
    responseBodySize.setValue(formatter.formatSize(t.getResponseSize()));
    size.setValue(formatter.formatSize(t.getTotalRequestSize() + t.getTotalResponseSize()));
    // One change event covers all the values set above.
    treeModel.fireTreeChanged();
  }

  public final void showEmpty() {
    properties.removeAllChildren();
    // The structure event comes first because the Properties children were removed.
    treeModel.fireTreeStructureChanged(properties.getPath());
    setEmpty(root);
    treeModel.fireTreeChanged();
  }

  private static void setEmpty(DefaultTreeTableNode node) {
    // Walks the whole tree, so the Timing and Size rows and their children are reset too.
    for (int i = 0; i < node.getChildCount(); i++) {
      DefaultTreeTableNode child = (DefaultTreeTableNode) node.getChildAt(i);
      child.setValue(child.isEmpty() ? EMPTY_VALUE : null);
      setEmpty(child);
    }
  }

  private static String orEmpty(String value) {
    return value != null ? value : EMPTY_VALUE;
  }
}
