/*
 * Shows one side of a transaction as JSON by decoding that side's body to text and passing it to
 * the shared showJSON rendering.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;

public final class JSONBodyViewer extends AbstractJSONViewer {

    public JSONBodyViewer() {
        super();
    }

    public final String getTitle() {
        return "JSON";
    }

    public final void showTransaction(Transaction tx, int side) {
        HttpMessage header = getHeaders(tx, side);
        byte[] body = getDecodedBody(tx, side);
        // With no header or body the method returns and leaves the current content as it was.
        if (header == null || body == null) {
            return;
        }
        String text = ContentTypes.decodeBody(header, body);
        showJSON(tx, text);
    }

    public final boolean canView(Transaction tx, int side) {
        byte[] body = getDecodedBody(tx, side);
        if (body != null) {
            return super.canView(tx, side);
        }
        return false;
    }
}
