package com.xk72.charles.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Location patterns as the recording settings and the tools match requests against them.
 */
public class LocationPatternsTest {

    @Test
    public void partsOfAPatternMatchWithWildcards() {
        String[] patterns = {"https://*.example.com/api/*", "127.0.0.1:80??/x", "plain.org"};
        assertEquals(0, LocationPatterns.findMatch("HTTPS", "www.Example.com", 443, "/api/v1", patterns));
        assertEquals(-1, LocationPatterns.findMatch("http", "www.example.com", 80, "/api/v1", patterns));
        assertEquals(1, LocationPatterns.findMatch("http", "127.0.0.1", 8081, "/x", patterns));
        assertEquals(-1, LocationPatterns.findMatch("http", "127.0.0.1", 8081, "/x/y", patterns));
        assertEquals(2, LocationPatterns.findMatch("ftp", "plain.org", 21, "/any/thing", patterns));
        assertEquals(-1, LocationPatterns.findNextMatch("ftp", "plain.org", 21, "/", patterns, 3));
        // a whole host (no path) matches only patterns without a path
        assertTrue(LocationPatterns.matches("http", "plain.org", 80, null, Arrays.asList(patterns)));
        assertFalse(LocationPatterns.matches("https", "a.example.com", 443, null, Arrays.asList(patterns)));
    }

    @Test
    public void partsOfALocation() {
        String url = "http://[::1]:8080/a/b?c";
        assertEquals("http", LocationPatterns.getProtocol(url));
        assertEquals("[::1]", LocationPatterns.getHost(url, true));
        assertEquals("8080", LocationPatterns.getPort(url, true));
        assertEquals("/a/b?c", LocationPatterns.getPath(url, true));
        assertNull(LocationPatterns.getProtocol("host"));
        assertEquals("", LocationPatterns.getPort("host", true));
        assertNull(LocationPatterns.getPath("host", false));
        assertEquals("https://h:81/p", LocationPatterns.buildUrl("https", "h", "81", "p"));
        assertEquals("h", LocationPatterns.buildUrl("", "h", "", null));
    }

    @Test
    public void remainderOfAPathBeyondThePattern() {
        assertEquals("x/y", LocationPatterns.remainingPath("a.com/old/*", true, "/old/x/y"));
        assertEquals("/full", LocationPatterns.remainingPath("a.com", false, "/full"));
        assertNull(LocationPatterns.remainingPath("a.com/old/*", true, "/new/x"));
        assertEquals("/old/", LocationPatterns.sourcePath("a.com/old/*", "/old/page"));
        assertTrue(LocationPatterns.remainderFlag("a.com/old/*"));
    }
}
