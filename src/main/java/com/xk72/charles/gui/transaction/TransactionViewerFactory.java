package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.transaction.editors.BodyEditor;
import com.xk72.charles.gui.transaction.editors.FormEditor;
import com.xk72.charles.gui.transaction.editors.RawEditor;
import com.xk72.charles.gui.transaction.editors.RequestHeadersEditor;
import com.xk72.charles.gui.transaction.editors.ResponseHeadersEditor;
import com.xk72.charles.gui.transaction.editors.TextEditor;
import com.xk72.charles.gui.transaction.editors.amf.AmfEditor;
import com.xk72.charles.gui.transaction.viewers.amf.AmfTextViewer;
import com.xk72.charles.gui.transaction.viewers.amf.AmfTreeViewer;
import com.xk72.charles.gui.transaction.viewers.amf.AmfViewer;
import com.xk72.charles.gui.transaction.viewers.gen.CompressedViewer;
import com.xk72.charles.gui.transaction.viewers.gen.DocumentViewer;
import com.xk72.charles.gui.transaction.viewers.gen.FormViewer;
import com.xk72.charles.gui.transaction.viewers.gen.HexViewer;
import com.xk72.charles.gui.transaction.viewers.gen.HtmlViewer;
import com.xk72.charles.gui.transaction.viewers.gen.ImageViewer;
import com.xk72.charles.gui.transaction.viewers.gen.MediaViewer;
import com.xk72.charles.gui.transaction.viewers.gen.QueryStringViewer;
import com.xk72.charles.gui.transaction.viewers.gen.RawViewer;
import com.xk72.charles.gui.transaction.viewers.gen.RequestBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.RequestHeadersViewer;
import com.xk72.charles.gui.transaction.viewers.gen.ResponseHeadersViewer;
import com.xk72.charles.gui.transaction.viewers.gen.TextViewer;
import com.xk72.charles.gui.transaction.viewers.json.JsonRequestViewer;
import com.xk72.charles.gui.transaction.viewers.json.JsonTextViewer;
import com.xk72.charles.gui.transaction.viewers.json.JsonTreeViewer;
import com.xk72.charles.gui.transaction.viewers.xml.XmlSourceViewer;
import com.xk72.charles.gui.transaction.viewers.xml.XmlTextViewer;
import com.xk72.charles.gui.transaction.viewers.xml.XmlTreeViewer;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the tab lists for transaction panels; list order is tab order, and each call returns
 * fresh instances.
 */
public final class TransactionViewerFactory {
    public static List createRequestViewers() {
        ArrayList viewers;
        (viewers = new ArrayList()).add(new RequestHeadersViewer());
        viewers.add(new QueryStringViewer());
        viewers.add(new FormViewer());
        viewers.add(new RequestBodyViewer());
        viewers.add(new JsonRequestViewer());
        return viewers;
    }

    public static List createCompactRequestViewers() {
        ArrayList viewers;
        (viewers = new ArrayList()).add(new RequestHeadersViewer());
        viewers.add(new FormViewer());
        viewers.add(new RequestBodyViewer());
        viewers.add(new JsonRequestViewer());
        return viewers;
    }

    public static List createResponseViewers() {
        ArrayList viewers;
        (viewers = new ArrayList()).add(new ResponseHeadersViewer());
        viewers.add(new TextViewer());
        viewers.add(new HexViewer());

        // XML viewers are skipped when their classes are unavailable
        try {
            // If XmlTreeViewer fails, XmlTextViewer is never constructed either, since both share
            // one try block.
            viewers.add(new XmlTreeViewer());
            viewers.add(new XmlTextViewer());
        } catch (NoClassDefFoundError e) {
        }

        viewers.add(new AmfViewer());
        viewers.add(new AmfTreeViewer());
        viewers.add(new AmfTextViewer());
        viewers.add(new HtmlViewer());
        viewers.add(new ImageViewer());
        viewers.add(new JsonTreeViewer());
        viewers.add(new JsonTextViewer());

        try {
            viewers.add(new XmlSourceViewer());
        } catch (NoClassDefFoundError e) {
        }

        // Raw stays the last tab in both response lists.
        viewers.add(new RawViewer());
        return viewers;
    }

    /**
     * Same as createResponseViewers plus the compressed, media and document tabs.
     */
    public static List createFullResponseViewers() {
        ArrayList viewers;
        (viewers = new ArrayList()).add(new ResponseHeadersViewer());
        viewers.add(new TextViewer());
        viewers.add(new HexViewer());
        // Only the full response list has the compressed tab, placed straight after hex.
        viewers.add(new CompressedViewer());

        // XML viewers are skipped when their classes are unavailable
        try {
            viewers.add(new XmlTreeViewer());
            viewers.add(new XmlTextViewer());
        } catch (NoClassDefFoundError e) {
        }

        viewers.add(new AmfViewer());
        viewers.add(new AmfTreeViewer());
        viewers.add(new AmfTextViewer());
        viewers.add(new HtmlViewer());
        viewers.add(new ImageViewer());
        viewers.add(new MediaViewer());
        viewers.add(new DocumentViewer());
        viewers.add(new JsonTreeViewer());
        viewers.add(new JsonTextViewer());

        try {
            viewers.add(new XmlSourceViewer());
        } catch (NoClassDefFoundError e) {
        }

        viewers.add(new RawViewer());
        return viewers;
    }

    public static List createRequestEditors() {
        ArrayList editors;
        (editors = new ArrayList()).add(new RequestHeadersEditor());
        editors.add(new TextEditor());
        editors.add(new FormEditor());
        return editors;
    }

    public static List createResponseEditors() {
        ArrayList editors;
        (editors = new ArrayList()).add(new ResponseHeadersEditor());
        editors.add(new BodyEditor());
        editors.add(new AmfEditor());
        editors.add(new RawEditor());
        return editors;
    }

    public static List createDefaultEditors() {
        ArrayList editors;
        (editors = new ArrayList()).add(new TextEditor());
        return editors;
    }

    /**
     * Holds the same editors, in the same order, as createResponseEditors.
     */
    public static List createAlternateResponseEditors() {
        ArrayList editors;
        (editors = new ArrayList()).add(new ResponseHeadersEditor());
        editors.add(new BodyEditor());
        editors.add(new AmfEditor());
        editors.add(new RawEditor());
        return editors;
    }
}
