/*
 * Decides whether an HTTP message body is JSON and shows it as a tree table. isJSON accepts the
 * JSON content types at once, and for a few ambiguous types, or when an X-JSON header is present,
 * it sniffs the body through looksLikeJSON. Subclasses pass decoded text to showJSON. showJSON
 * removes a function-call wrapper, parses the text with org.json and displays a JSONTreeTableModel
 * in a JTreeTable. Any failure there goes to showError.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.lib.AutoExpandListener;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.TableClickListener;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.base.BodyViewerBase;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONArray;

public abstract class AbstractJSONViewer extends BodyViewerBase {

    /**
     * Upper bound, 20 * 1024 = 20480 bytes, on how much body the cheap first-character check
     * decodes before a full parse.
     */
    private static final int maxSniffLength = 20 * 1024;

    /**
     * One of three content types accepted as JSON without looking at the body.
     */
    private static String jsonMimeType = "text/json";

    public AbstractJSONViewer() {
    }

    // remove line and block comments before matching; string literals are matched first and kept,
    // so a "//" or "/*" inside one (as in a URL) is no comment
    private static String stripComments(String s) {
        Pattern p;
        p = Pattern.compile("(\"[^\"\\\\]*+(?:\\\\.[^\"\\\\]*+)*+\")|//.*$", Pattern.MULTILINE);
        s = p.matcher(s).replaceAll("$1");
        p = Pattern.compile("(\"[^\"\\\\]*+(?:\\\\.[^\"\\\\]*+)*+\")|/\\*.*?\\*/", Pattern.DOTALL);
        s = p.matcher(s).replaceAll("$1");
        return s;
    }

    /**
     * For a whole-body call such as cb({...}); or a.b({...}), returns the inner text from the
     * comment-stripped copy; the greedy group runs to the last closing parenthesis. Unwrapped text
     * comes back as given, comments included.
     */
    private static String unwrapCallback(String s) {
        Pattern p = Pattern.compile("^\\s*[a-zA-Z0-9_\\.]+\\((.*)\\);?\\s*$", Pattern.DOTALL);
        Matcher m = p.matcher(stripComments(s));
        if (m.matches()) {
            return m.group(1);
        }
        return s;
    }

    private static String stripCallbackPrefix(String s) {
        Pattern p = Pattern.compile("^\\s*[a-zA-Z0-9_\\.]+\\((.*)", Pattern.DOTALL);
        Matcher m = p.matcher(stripComments(s));
        if (m.matches()) {
            return m.group(1);
        }
        return s;
    }

    protected final void showJSON(Transaction tx, String body) {
        try {
            // strip json callback wrapper
            String jsonBody = unwrapCallback(body);
            // Parsing tries an object, then an array, then the text wrapped in brackets, so a bare
            // list like 1, 2 becomes [1, 2]; if all three fail, the first object error is rethrown
            // to the outer catch.
            Object json;
            try {
                json = new org.json.JSONObject(jsonBody);
            } catch (JSONException e) {
                try {
                    json = new JSONArray(jsonBody);
                } catch (JSONException e1) {
                    try {
                        // try wrapping the text in an array
                        json = new JSONArray("[" + jsonBody + "]");
                    } catch (JSONException e2) {
                        // throw the original
                        throw e;
                    }
                }
            }
            JSONTreeTableModel model = new JSONTreeTableModel(json);
            JTreeTable table;
            // Column 0 is grown and column 2 filled on every layout pass, before the default
            // layout places the columns.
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
            // A top-level object with zero or one key is opened at once. Counting down means rows
            // inserted under a row land below it, so the indices still to visit stay valid and
            // each row visible before the loop is expanded once.
            if (json instanceof org.json.JSONObject && ((org.json.JSONObject) json).length() < 2) {
                for (int row = table.getTree().getRowCount() - 1; row >= 0; row--) {
                    table.getTree().expandRow(row);
                }
            }
            table.addMouseListener(new TableClickListener(2));
            setContent(table);
        } catch (Exception e) {
            showError(tx, e);
        }
    }

    /**
     * The first call passes no body and can only succeed for an explicit JSON type, so the body is
     * decoded only when the header alone is not enough.
     */
    public boolean canView(Transaction tx, int side) {
        HttpMessage header = this.getHeaders(tx, side);
        if (isJSON(header, null, tx.getPath())
                || isJSON(header, getDecodedBody(tx, side), tx.getPath())) {
            return true;
        }
        return false;
    }

    /**
     * A null header or unresolved type gives false. JavaScript, plain text, HTML, octet-stream, or
     * any type with an X-JSON header, also needs a non-null body that passes looksLikeJSON.
     */
    public static boolean isJSON(HttpMessage header, byte[] body, String path) {
        if (header == null) {
            return false;
        }
        String contentType = ContentTypes.resolveContentType(header, path);
        if (contentType == null) {
            return false;
        }
        if (contentType.equals(jsonMimeType) || contentType.equals("application/json") || contentType.equals("application/x-json")) {
            return true;
        }
        if (contentType.equals("application/javascript")
                || contentType.equals("text/plain")
                || contentType.equals("text/javascript")
                || contentType.equals("text/html")
                || contentType.equals("application/octet-stream")
                || header.getField("X-JSON") != null) {
            // need to sniff the content...
            if (body != null) {
                return looksLikeJSON(header, body);
            }
        }
        return false;
    }

    /**
     * First checks at most 20480 bytes: after dropping a leading name( prefix, whose closing
     * parenthesis may lie past the cut, the first non-blank character must be { or [. Only then is
     * the whole body decoded, unwrapped and parsed as object or array; a JSONException anywhere
     * gives false.
     */
    private static boolean looksLikeJSON(HttpMessage header, byte[] messageBody) {
        try {
            String text = ContentTypes.decodeBody(header, messageBody, 0, Math.min(messageBody.length, maxSniffLength));
            Pattern p = Pattern.compile("^\\s*[a-zA-Z0-9_\\.]+\\((.*)", Pattern.DOTALL);
            Matcher m = p.matcher(stripComments(text));
            if (m.matches()) {
                text = m.group(1);
            }
            org.json.JSONTokener t = new org.json.JSONTokener(text);
            char c = t.nextClean();
            if (c != '{' && c != '[') {
                return false;
            }
            text = ContentTypes.decodeBody(header, messageBody);
            text = unwrapCallback(text);
            try {
                new org.json.JSONObject(text);
            } catch (JSONException e) {
                new JSONArray(text);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
