package com.xk72.charles.lib.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * Cookie and Set-Cookie headers as the cookie viewer and the map tool read and write them.
 */
public class CookieTest {

    @Test
    public void setCookieWithExpiresDateAndSeveralCookies() {
        List cookies = Cookie.parseSetCookieHeader(
            "id=a1; Expires=Wed, 09 Jun 2021 10:18:14 GMT; Path=/app; Domain=.example.com; Secure; HttpOnly, theme=\"dark\"; Max-Age=60");
        assertEquals(2, cookies.size());
        Cookie id = (Cookie) cookies.get(0);
        assertEquals("id", id.getName());
        assertEquals("a1", id.getValue());
        assertEquals("Wed, 09 Jun 2021 10:18:14 GMT", id.getExpires());
        assertEquals("/app", id.getPath());
        assertEquals(".example.com", id.getDomain());
        assertTrue(id.isSecure());
        Cookie theme = (Cookie) cookies.get(1);
        assertEquals("dark", theme.getValue());
        assertEquals("60", theme.getMaxAge());
        assertNull(theme.getExpires());
    }

    @Test
    public void setCookieWrittenBackReadsTheSame() {
        List cookies = Cookie.parseSetCookieHeader("a=1; Path=/x; Secure, b=2; Expires=Thu, 01 Jan 2037 00:00:00 GMT");
        ((Cookie) cookies.get(0)).setPath("/y");
        String header = Cookie.format(cookies);
        assertEquals("a=1; Path=/y; Secure, b=2; Expires=Thu, 01 Jan 2037 00:00:00 GMT", header);
        List again = Cookie.parseSetCookieHeader(header);
        assertEquals(2, again.size());
        assertEquals("/y", ((Cookie) again.get(0)).getPath());
        assertEquals("Thu, 01 Jan 2037 00:00:00 GMT", ((Cookie) again.get(1)).getExpires());
    }

    @Test
    public void requestCookieHeaderWithVersionAttributes() {
        List cookies = CookieBase.parseCookieHeader("$Version=1; a=1; $Path=/p; $Domain=h; b=\"two\";c");
        assertEquals(3, cookies.size());
        CookieBase a = (CookieBase) cookies.get(0);
        assertEquals("1", a.getValue());
        assertEquals("/p", a.getPath());
        assertEquals("h", a.getDomain());
        assertEquals("two", ((CookieBase) cookies.get(1)).getValue());
        assertEquals("c", ((CookieBase) cookies.get(2)).getName());
        assertNull(((CookieBase) cookies.get(2)).getValue());
    }
}
