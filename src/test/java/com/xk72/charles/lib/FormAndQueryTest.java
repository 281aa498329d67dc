package com.xk72.charles.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Form-encoded bodies and query strings as the form and query viewers read them and the validator
 * task writes them.
 */
public class FormAndQueryTest {

    @Test
    public void queryStringIsSplitAndDecoded() {
        UrlEncodedParser parser = new UrlEncodedParser("a=1&b=x%20y+z&&flag&c=d=e&bad=%zz", "UTF-8");
        assertEquals(5, parser.size());
        assertEquals("1", parser.getParamValue("a"));
        assertEquals("x y z", parser.getParamValue("b"));
        assertNull(parser.getParamValue("flag"));
        assertEquals("d=e", parser.getParamValue("c"));
        // a malformed escape keeps the raw text
        assertEquals("%zz", parser.getParamValue("bad"));
        assertEquals("a=1&b=x+y+z&flag=&c=d%3De&bad=%25zz", parser.toString());
    }

    @Test
    public void charsetAppliesToEncodingAndDecoding() {
        UrlEncodedParser latin = new UrlEncodedParser("n=caf%E9", "ISO-8859-1");
        assertEquals("caf\u00e9", latin.getParamValue("n"));
        UrlEncodedParser utf8 = new UrlEncodedParser("n=caf%C3%A9", "UTF-8");
        assertEquals("caf\u00e9", utf8.getParamValue("n"));
    }

    @Test
    public void formBodyEncodesValuesWithItsCharset() throws Exception {
        FormEncodedBody body = new FormEncodedBody();
        body.addField("rawdata", "<a href=\"x\">\u00e9</a>");
        body.addField("manual", "1");
        assertEquals("rawdata=%3Ca+href%3D%22x%22%3E%C3%A9%3C%2Fa%3E&manual=1", new String(body.getBytes(), "US-ASCII"));
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", body.getContentType());
        UrlEncodedParser back = new UrlEncodedParser(new String(body.getBytes(), "US-ASCII"), "UTF-8");
        assertEquals("<a href=\"x\">\u00e9</a>", back.getParamValue("rawdata"));
    }
}
