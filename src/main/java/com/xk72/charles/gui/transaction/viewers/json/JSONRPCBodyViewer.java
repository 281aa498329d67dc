/*
 * Shows a JSON-RPC call as one tree. The request's method and params are paired with the
 * response's result and error in a single RPCMethod, which is wrapped in an RPCMethodList and
 * displayed through a JSONRPCTreeTableModel. canView offers this viewer only when the request body
 * is a JSON object with a method key. I/O and JSON failures in showTransaction go to showError.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.lib.AutoExpandListener;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.TableClickListener;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethod;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethodList;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONArray;

public final class JSONRPCBodyViewer extends AbstractJSONViewer {

    public JSONRPCBodyViewer() {
        super();
    }

    public final String getTitle() {
        return "JSON-RPC";
    }

    /**
     * The side argument is ignored: the type check always passes side 1 and the request body is
     * parsed; a missing method key throws JSONException, giving false.
     */
    public final boolean canView(Transaction tx, int side) {
        try {
            byte[] body = tx.getDecodedRequestBody();
            boolean mimeTypeOK = super.canView(tx, 1);
            if (!mimeTypeOK || body == null) {
                return false;
            }
            org.json.JSONObject json = new org.json.JSONObject(ContentTypes.decodeBody(tx.getRequestHeader(), body));
            json.getString("method");
            return true;
        } catch (IOException e) {
        } catch (JSONException e) {
        }
        return false;
    }

    public final void showTransaction(Transaction tx, int side) {
        try {
            byte[] requestBody = tx.getDecodedRequestBody();
            byte[] responseBody = tx.getDecodedResponseBody();
            // A missing request or response returns without changing the shown content, while a
            // response that is not a JSON object only leaves result and error null.
            if (requestBody == null || tx.getRequestHeader() == null) {
                return;
            }
            org.json.JSONObject request = new org.json.JSONObject(ContentTypes.decodeBody(tx.getRequestHeader(), requestBody));
            if (responseBody == null || tx.getResponseHeader() == null) {
                return;
            }
            org.json.JSONObject response;
            try {
                response = new org.json.JSONObject(ContentTypes.decodeBody(tx.getResponseHeader(), responseBody));
            } catch (JSONException e) {
                response = null;
            }
            String method = request.getString("method");
            JSONArray params = null;
            // params is optional, but when present it must be an array, or getJSONArray throws and
            // the error is shown instead of the table.
            if (request.has("params")) {
                params = request.getJSONArray("params");
            }
            Object result = null;
            Object error = null;
            if (response != null) {
                if (response.has("result")) {
                    result = response.get("result");
                }
                if (response.has("error")) {
                    error = response.get("error");
                }
            }
            RPCMethod rpc = new RPCMethod();
            rpc.setName(method);
            rpc.setParams(params);
            rpc.setResult(result);
            rpc.setError(error);

            RPCMethodList methodList = new RPCMethodList();
            methodList.add(rpc);

            JSONRPCTreeTableModel model = new JSONRPCTreeTableModel(methodList);
            JTreeTable table;
            table = new JTreeTable(model) {
                public void doLayout() {
                    ColumnWidths.growColumn(this, 0, 5);
                    ColumnWidths.fillColumn(this, 2);
                    super.doLayout();
                }
            };
            table.getTree().setRootVisible(false);
            table.getTree().setShowsRootHandles(true);
            table.getTree().addTreeExpansionListener(new AutoExpandListener());
            table.getTree().setCellRenderer(new CharlesTreeCellRenderer());

            ColumnWidths.styleTable(table, true);
            // Working up from the last row, each row and the three just below it are expanded,
            // which opens children that expanding row i revealed; JTree.expandRow ignores indices
            // outside the row count, so i + 3 past the end does nothing.
            for (int i = table.getTree().getRowCount() - 1; i >= 0; i--) {
                table.getTree().expandRow(i);
                table.getTree().expandRow(i + 3);
                table.getTree().expandRow(i + 2);
                table.getTree().expandRow(i + 1);
            }

            table.addMouseListener(new TableClickListener(2));
            setContent(table);
        } catch (IOException e) {
            showError(tx, e);
        } catch (JSONException e) {
            showError(tx, e);
        }
    }
}
