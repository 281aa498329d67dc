/*
 * Shows a list of model nodes as table rows, one column per header constant. Each cell resolves
 * the row's node to a recorded transaction, either directly or through its source, and formats one
 * field of it. Columns 0 and -1 return the node itself. The Info column builds a short summary
 * from request or response bodies and caches it per transaction in a weak map that all instances
 * share.
 */
package com.xk72.charles.gui.session.tables;

import com.xk72.amf.AmfBody;
import com.xk72.amf.AmfDeserializer;
import com.xk72.amf.AmfMessage;
import com.xk72.charles.gui.lib.ImageInfo;
import com.xk72.charles.gui.lib.SizeFormatter;
import com.xk72.charles.gui.transaction.viewers.json.AbstractJSONViewer;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionSource;
import com.xk72.proxy.HttpMessage;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import javax.swing.table.AbstractTableModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionSequenceTableModel extends AbstractTableModel {
  private static String infoHeader = "Info";

  private static final String statusHeader = "Status";
  private static final String sizeHeader = "Size";
  private static final String durationHeader = "Duration";
  private static final String pathHeader = "Path";
  private static final String hostHeader = "Host";
  private static final String methodHeader = "Mthd";
  private static final String responseCodeHeader = "RC";
  private static final String blankHeader = " ";
  /**
   * This order fixes each column's index and header. getValueAt compares against these same
   * references, so only these constants are matched.
   */
  private static final String[] columnHeaders = new String[] {blankHeader, responseCodeHeader, methodHeader, hostHeader, pathHeader, durationHeader, sizeHeader, statusHeader, infoHeader};

  private List modelNodes;

  private final SizeFormatter formatter = new SizeFormatter();
  /**
   * The cache is static and weak-keyed: one cache serves every model, and an entry goes once its
   * transaction is no longer strongly referenced elsewhere.
   */
  private static WeakHashMap infoCache = new WeakHashMap();

  SessionSequenceTableModel(List modelNodes) {
    this.modelNodes = modelNodes;
  }

  private static Class stringClass;
  /**
   * Column 0 reports ModelNode so that the table picks a node renderer; every other column reports
   * String. Each Class is found once through an empty array's component type and kept in a static
   * field.
   */
  public Class getColumnClass(int column) {
    switch (column) {
      case 0 : {
        Class cl = modelNodeClass;
        if (cl == null) {
          cl = (new ModelNode[0]).getClass().getComponentType();
          modelNodeClass = cl;
        }
        return cl;
      }
      default : {
        Class cl = stringClass;
        if (cl == null) {
          cl = (new String[0]).getClass().getComponentType();
          stringClass = cl;
        }
        return cl;
      }
    }
  }

  public String getColumnName(int column) {
    return columnHeaders[column];
  }

  public int getColumnCount() {
    return columnHeaders.length;
  }

  public int getRowCount() {
    return modelNodes.size();
  }

  /**
   * Rows may hold transactions or wrappers that expose a source transaction; any other node type
   * fails with ClassCastException.
   */
  private static Transaction resolveTransaction(ModelNode modelNode) {
    Transaction t;
    if (modelNode instanceof Transaction)
      t = (Transaction) modelNode;
    else if (modelNode instanceof TransactionSource)
      t = ((TransactionSource) modelNode).getSource();
    else
      throw new ClassCastException("ModelNode is not acceptable");
    return t;
  }

  private static Class modelNodeClass;
  public Object getValueAt(int row, int column) {
    ModelNode modelNode = (ModelNode) modelNodes.get(row);
    switch (column) {
      // Column -1 returns the node before it is resolved, so it works for any node type.
      case -1 : {
        return modelNode;
      }
    }
    Transaction t = resolveTransaction(modelNode);

    // headers are compared by identity, as they are the same constants
    String header = columnHeaders[column];
    if (header == blankHeader)
      return modelNode;
    else if (header == responseCodeHeader) {
      int rc;
      if ((rc = t.getResponseStatus()) != 0)
        return "" + rc;
    } else if (header == methodHeader)
      return t.getMethod();
    else if (header == hostHeader) {
      if (t.getPort() != -1)
        return t.getHost() + ":" + t.getPort();
      else
        return t.getHost();
    } else if (header == pathHeader)
      return t.getFile();
    else if (header == durationHeader) {
      // Both timestamps must be set; start 1000 and end 1250 give " 250 ms".
      if (t.getEndTime() != 0 && t.getStartTime() != 0)
        return " " + (t.getEndTime() - t.getStartTime()) + " ms";
    } else if (header == sizeHeader) {
      long size;
      // Request and response totals are summed, so 300 + 1700 passes 2000 to the formatter. A
      // total of zero or less leaves the cell empty.
      if ((size = t.getTotalRequestSize() + t.getTotalResponseSize()) > 0)
        return formatter.formatSize(size);
    } else if (header == statusHeader) {
      // A node still being edited shows Editing, whatever the transaction's own status.
      if (modelNode instanceof EditableTransaction)
        return "Editing";
      else
        return Transaction.statusText(t.getStatus());
    } else if (header == infoHeader)
      return getInfo(t);
    return null;
  }

  private Object getInfo(Transaction t) {
    // The lock covers only the lookup and the store, not computeInfo, so two callers may compute
    // the same entry, and the later put replaces the earlier one. Null results are never stored
    // and are recomputed on every call.
    synchronized (infoCache) {
      if (infoCache.containsKey(t))
        return infoCache.get(t);
    }
    Object infoObj = null;
    if ((infoObj = computeInfo(t)) != null) {
      synchronized (infoCache) {
        infoCache.put(t, infoObj);
      }
    }
    return infoObj;
  }

  /**
   * Tries request body summaries first, then response ones, and returns the first that applies. It
   * returns null when none fit or reading throws IOException.
   */
  private static Object computeInfo(Transaction t) {
    try {
      HttpMessage request;
      if ((request = t.getRequestHeader()) != null && t.hasRequestBody()) {
        String contentType;
        if ((contentType = ContentTypes.getMediaType(request)) != null) {
          // An AMF request always returns here: its body targets joined by commas, such as "a.b,
          // c.d", or an empty string when it has none.
          if (contentType.equals("application/x-amf")) {
            AmfDeserializer deserializer;
            AmfMessage message = (deserializer = new AmfDeserializer()).deserialize(t.getDecodedRequestBodyStream());
            StringBuffer targets = new StringBuffer();
            for (Iterator it = message.getBodies().iterator(); it.hasNext();) {
              AmfBody body = (AmfBody) it.next();
              if (targets.length() > 0)
                targets.append(", ");
              targets.append(body.getTarget());
            }
            return targets.toString();
          }
        }
        if (AbstractJSONViewer.isJSON(request, null, t.getPath())) {
          try {
            // A parse failure or a missing method field throws JSONException, and control drops
            // through to the response checks.
            JSONObject json = new JSONObject(ContentTypes.decodeBody(request, t.getDecodedRequestBody()));
            return json.getString("method");
          } catch (JSONException e) {}
        }
      }
      HttpMessage response;
      if ((response = t.getResponseHeader()) != null && t.hasResponseBody()) {
        String contentType;
        if ((contentType = ContentTypes.resolveContentType(response, t.getPath())) != null && contentType.startsWith("image/")) {
          ImageInfo imgInfo = new ImageInfo();
          imgInfo.setInput(t.getDecodedResponseBodyStream());
          if (imgInfo.check())
            return "" + imgInfo.getWidth() + "x" + imgInfo.getHeight();
        }
        // SWF is recognised by its declared type or by sniffing the body. If the image header
        // check above fails, this test still runs.
        if ((contentType != null && contentType.equals("application/x-shockwave-flash")) || org.swfx.swf.SwfHeader.isSwf(t.getDecodedResponseBodyStream())) {
          // A frame of 11000 by 8000 twips starts the text with 550x400.
          org.swfx.swf.SwfHeader swfInfo;
          (swfInfo = new org.swfx.swf.SwfHeader()).read(t.getDecodedResponseBodyStream());
          // frame size is in twips, 20 to a pixel
          return "" + swfInfo.getFrameSize().getWidth() / 20L + "x" + swfInfo.getFrameSize().getHeight() / 20L + " " +
              "v" + swfInfo.getVersion() + " " +
              swfInfo.getFrameRate() + "fps";
        }
      }
    } catch (IOException e) {}
    return null;
  }
}
