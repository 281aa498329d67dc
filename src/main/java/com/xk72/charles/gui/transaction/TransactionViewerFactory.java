/*
 * Builds fresh lists of viewer and editor instances for request and response panels. Each call
 * constructs new objects, so no two panels share a viewer. List order becomes tab order once
 * TransactionCombinedPanel joins two lists. The response builders catch NoClassDefFoundError so
 * that missing XML and SOAP viewer classes are left out rather than failing the whole list.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.transaction.editors.FormBodyEditor;
import com.xk72.charles.gui.transaction.editors.HeadersEditor;
import com.xk72.charles.gui.transaction.editors.RawEditor;
import com.xk72.charles.gui.transaction.editors.TextBodyEditor;
import com.xk72.charles.gui.transaction.editors.URLEditor;
import com.xk72.charles.gui.transaction.editors.URLEncodedQueryEditor;
import com.xk72.charles.gui.transaction.editors.amf.AMFBodyEditor;
import com.xk72.charles.gui.transaction.viewers.amf.AMFBodyViewer;
import com.xk72.charles.gui.transaction.viewers.amf.AMFObjectViewer;
import com.xk72.charles.gui.transaction.viewers.amf.AMFSummaryBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.AuthenticationViewer;
import com.xk72.charles.gui.transaction.viewers.gen.CompressedBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.CookieViewer;
import com.xk72.charles.gui.transaction.viewers.gen.FLVViewer;
import com.xk72.charles.gui.transaction.viewers.gen.FormViewer;
import com.xk72.charles.gui.transaction.viewers.gen.HeadersViewer;
import com.xk72.charles.gui.transaction.viewers.gen.HexBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.HtmlViewer;
import com.xk72.charles.gui.transaction.viewers.gen.ImageBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.MultipartViewer;
import com.xk72.charles.gui.transaction.viewers.gen.QueryStringViewer;
import com.xk72.charles.gui.transaction.viewers.gen.RawViewer;
import com.xk72.charles.gui.transaction.viewers.gen.SWFBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.TextViewer;
import com.xk72.charles.gui.transaction.viewers.json.JSONBodyViewer;
import com.xk72.charles.gui.transaction.viewers.json.JSONRPCBodyViewer;
import com.xk72.charles.gui.transaction.viewers.xml.SoapBodyViewer;
import com.xk72.charles.gui.transaction.viewers.xml.XMLHtmlViewer;
import com.xk72.charles.gui.transaction.viewers.xml.XmlTreeBodyViewer;

import java.util.ArrayList;
import java.util.List;

public final class TransactionViewerFactory {
    /**
     * This is the full request set; the compact variant below differs only by leaving out
     * QueryStringViewer.
     */
    public static List createRequestViewers() {
        ArrayList viewers;
        (viewers = new ArrayList()).add(new HeadersViewer());
        viewers.add(new QueryStringViewer());
        viewers.add(new FormViewer());
        viewers.add(new MultipartViewer());
        viewers.add(new AuthenticationViewer());
        return viewers;
    }

    public static List createCompactRequestViewers() {
        ArrayList viewers;
        (viewers = new ArrayList()).add(new HeadersViewer());
        viewers.add(new FormViewer());
        viewers.add(new MultipartViewer());
        viewers.add(new AuthenticationViewer());
        return viewers;
    }

    /**
     * Response set without CompressedBodyViewer, FLVViewer and SWFBodyViewer, which only
     * createFullResponseViewers adds.
     */
    public static List createResponseViewers() {
        ArrayList viewers;
        (viewers = new ArrayList()).add(new CookieViewer());
        viewers.add(new TextViewer());
        viewers.add(new HexBodyViewer());

        // XML viewers are skipped when their classes are unavailable
        try {
            // If XmlTreeBodyViewer fails, XMLHtmlViewer is never constructed either, since both share
            // one try block.
            viewers.add(new XmlTreeBodyViewer());
            viewers.add(new XMLHtmlViewer());
        } catch (NoClassDefFoundError e) {
        }

        viewers.add(new AMFSummaryBodyViewer());
        viewers.add(new AMFBodyViewer());
        viewers.add(new AMFObjectViewer());
        viewers.add(new HtmlViewer());
        viewers.add(new ImageBodyViewer());
        viewers.add(new JSONBodyViewer());
        viewers.add(new JSONRPCBodyViewer());

        // A separate try means a missing SOAP viewer drops nothing else; the viewers after it just
        // shift up by one.
        try {
            viewers.add(new SoapBodyViewer());
        } catch (NoClassDefFoundError e) {
        }

        // Added after every optional viewer, so its index depends on which classes loaded: 13 with
        // all present, 11 if the XML pair failed, 10 if SOAP failed too.
        viewers.add(new RawViewer());
        return viewers;
    }

    public static List createFullResponseViewers() {
        ArrayList viewers;
        (viewers = new ArrayList()).add(new CookieViewer());
        viewers.add(new TextViewer());
        viewers.add(new HexBodyViewer());
        viewers.add(new CompressedBodyViewer());

        // XML viewers are skipped when their classes are unavailable
        try {
            viewers.add(new XmlTreeBodyViewer());
            viewers.add(new XMLHtmlViewer());
        } catch (NoClassDefFoundError e) {
        }

        viewers.add(new AMFSummaryBodyViewer());
        viewers.add(new AMFBodyViewer());
        viewers.add(new AMFObjectViewer());
        viewers.add(new HtmlViewer());
        viewers.add(new ImageBodyViewer());
        viewers.add(new FLVViewer());
        viewers.add(new SWFBodyViewer());
        viewers.add(new JSONBodyViewer());
        viewers.add(new JSONRPCBodyViewer());

        try {
            viewers.add(new SoapBodyViewer());
        } catch (NoClassDefFoundError e) {
        }

        // Index 16 with every class present, or 14 if the XML pair failed.
        viewers.add(new RawViewer());
        return viewers;
    }

    /**
     * Request editors: headers, plain-text body and form body.
     */
    public static List createRequestEditors() {
        ArrayList editors;
        (editors = new ArrayList()).add(new HeadersEditor());
        editors.add(new TextBodyEditor());
        editors.add(new FormBodyEditor());
        return editors;
    }

    /**
     * Builds the same four editors, in the same order, as createAlternateResponseEditors.
     */
    public static List createResponseEditors() {
        ArrayList editors;
        (editors = new ArrayList()).add(new URLEditor());
        editors.add(new URLEncodedQueryEditor());
        editors.add(new AMFBodyEditor());
        editors.add(new RawEditor());
        return editors;
    }

    public static List createDefaultEditors() {
        ArrayList editors;
        (editors = new ArrayList()).add(new TextBodyEditor());
        return editors;
    }

    public static List createAlternateResponseEditors() {
        ArrayList editors;
        (editors = new ArrayList()).add(new URLEditor());
        editors.add(new URLEncodedQueryEditor());
        editors.add(new AMFBodyEditor());
        editors.add(new RawEditor());
        return editors;
    }
}
