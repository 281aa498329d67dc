package com.xk72.util;

import com.xk72.lang.NestableRuntimeException;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Some XML support routines.
 */
public final class XmlUtil {

    /**
     * This replaces the various characters that are reserved as part of XML with the escaped sequences.
     */
    public static String escapeXml(String string) {
        // "&" must be replaced first; otherwise the ampersands introduced by the later entities
        // would be escaped again. For example, "<" would end up as "&amp;lt;".
        String result = TextUtil.replace(string, "&", "&amp;");
        result = TextUtil.replace(result, "<", "&lt;");
        result = TextUtil.replace(result, ">", "&gt;");
        result = TextUtil.replace(result, "\"", "&quot;");
        result = TextUtil.replace(result, "'", "&apos;");
        return result;
    }

    /** This replaces the escaped sequences in an XML string with their unescaped character. */
    public static String unescapeXml(String string) {
        String result = TextUtil.replace(string, "&lt;", "<");
        result = TextUtil.replace(result, "&gt;", ">");
        result = TextUtil.replace(result, "&quot;", "\"");
        result = TextUtil.replace(result, "&apos;", "'");
        // "&amp;" goes last so that escaped entity text is not unescaped twice
        result = TextUtil.replace(result, "&amp;", "&");
        return result;
    }

    /**
     * A deep copy of a bean, or of a list of beans, written and read back through XMLEncoder.
     */
    public static Object copy(Object object) {
        return fromXml(toXml(object));
    }

    /**
     * This returns an XML representation of an object, as written by XMLEncoder.
     */
    private static String toXml(Object object) {
        ByteArrayOutputStream nio = new ByteArrayOutputStream();
        XMLEncoder encoder = new XMLEncoder(nio);
        encoder.writeObject(object);
        // The encoder must be closed before the bytes are read, so that its buffered output and
        // closing tags are flushed.
        encoder.close();
        try {
            // XMLEncoder writes UTF-8 by default, so the bytes are decoded with the same charset.
            return new String(nio.toByteArray(), "UTF-8");
        } catch (UnsupportedEncodingException exception) {
            throw new NestableRuntimeException(exception);
        }
    }

    /**
     * The inverse of toXml: it reads the first object from a UTF-8 encoded XMLEncoder document.
     */
    private static Object fromXml(String xml) {
        XMLDecoder decoder;
        try {
            decoder = new XMLDecoder(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException exception) {
            throw new NestableRuntimeException(exception);
        }
        // Only the first object in the document is returned, and the decoder is not closed.
        return decoder.readObject();
    }
}
