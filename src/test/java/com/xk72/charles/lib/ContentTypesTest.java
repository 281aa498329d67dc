package com.xk72.charles.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.xk72.proxy.HttpMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/**
 * Content types, charsets and body decoding, as the viewers and the session model use them.
 */
public class ContentTypesTest {

    private static HttpMessage message(String contentType) {
        HttpMessage m = new HttpMessage();
        if (contentType != null) {
            m.addField("Content-Type", contentType);
        }
        return m;
    }

    @Test
    public void mediaTypeAndCharset() {
        HttpMessage m = message(" text/html; charset=\"ISO-8859-1\" ; q=1");
        assertEquals("text/html", ContentTypes.getMediaType(m));
        assertEquals("ISO-8859-1", ContentTypes.getCharset(m));
        assertNull(ContentTypes.getCharset(message("text/plain")));
        // a generic type gives way to the file name, a specific one does not
        assertEquals("image/png", ContentTypes.resolveContentType(message("application/octet-stream"), "/a/b.png"));
        assertEquals("text/css", ContentTypes.resolveContentType(message(null), "/style.css"));
        assertEquals("application/json", ContentTypes.resolveContentType(message("application/json"), "/x.png"));
    }

    @Test
    public void bodiesDecodeWithHeaderBomOrMetaCharset() throws Exception {
        byte[] latin = "caf\u00e9".getBytes("ISO-8859-1");
        assertEquals("caf\u00e9", ContentTypes.decodeBody(message("text/plain; charset=ISO-8859-1"), latin));
        byte[] bom = new byte[] {(byte) 0xef, (byte) 0xbb, (byte) 0xbf, 'h', 'i', (byte) 0xc3, (byte) 0xa9};
        assertEquals("hi\u00e9", ContentTypes.decodeBody(message("text/plain"), bom));
        byte[] html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=windows-1252\"></head></html>".getBytes("US-ASCII");
        assertEquals("windows-1252", ContentTypes.detectCharset(message("text/html"), html));
    }

    @Test
    public void gzipAndDeflateBodiesAreDecoded() throws Exception {
        byte[] text = "hello hello hello hello".getBytes("US-ASCII");
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(gz);
        gzip.write(text);
        gzip.close();
        assertArrayEquals(text, EncodingStreams.decodeBytes(gz.toByteArray(), "gzip"));

        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        DeflaterOutputStream def = new DeflaterOutputStream(zlib);
        def.write(text);
        def.close();
        assertArrayEquals(text, EncodingStreams.decodeBytes(zlib.toByteArray(), "deflate"));

        // bare deflate data without the zlib header, as some servers send
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream rawDef = new DeflaterOutputStream(raw, new Deflater(Deflater.DEFAULT_COMPRESSION, true));
        rawDef.write(text);
        rawDef.close();
        assertArrayEquals(text, EncodingStreams.decodeBytes(raw.toByteArray(), "x-deflate"));

        try {
            EncodingStreams.decodeBytes(text, "br");
            fail();
        } catch (IOException expected) {
        }
    }
}
