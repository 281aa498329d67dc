package com.xk72.charles.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.List;

import org.junit.Test;

/**
 * Authentication challenges and credentials as the authentication viewer shows them.
 */
public class AuthParserTest {

    private static String param(List params, int i, String name) {
        AuthParam p = (AuthParam) params.get(i);
        assertEquals(name, p.getName());
        return p.getValue();
    }

    @Test
    public void basicCredentialsAreDecoded() throws Exception {
        // "user:pa:ss" in base64
        BasicCredentials c = (BasicCredentials) AuthParser.parseCredentials("Basic dXNlcjpwYTpzcw==");
        assertEquals("Basic", c.getScheme());
        assertEquals("user", c.getUsername());
        assertEquals("pa:ss", c.getPassword());
        // "anon" has no colon, so no password
        assertNull(((BasicCredentials) AuthParser.parseCredentials("basic YW5vbg==")).getPassword());
    }

    @Test
    public void digestCredentialsAndChallengeParameters() throws Exception {
        DigestCredentials c = (DigestCredentials) AuthParser.parseCredentials(
            "Digest username=\"Mufasa\", realm=\"a \\\"b\\\"\", nc=00000001, uri=\"/dir/index.html\"");
        assertNull(c.getError());
        List params = c.getParams();
        assertEquals(4, params.size());
        assertEquals("Mufasa", param(params, 0, "username"));
        assertEquals("a \"b\"", param(params, 1, "realm"));
        assertEquals("00000001", param(params, 2, "nc"));

        ParsedChallenge ch = (ParsedChallenge) AuthParser.parseChallenge("Digest realm=\"x\", qop=\"auth,auth-int\", stale=FALSE");
        assertEquals("Digest", ch.getScheme());
        assertEquals("auth,auth-int", param(ch.getParams(), 1, "qop"));
        assertEquals("FALSE", param(ch.getParams(), 2, "stale"));
        assertEquals("Basic", AuthParser.parseChallenge("Basic realm=\"r\"").getScheme());
    }

    @Test
    public void malformedAndUnknownSchemes() throws Exception {
        DigestCredentials broken = (DigestCredentials) AuthParser.parseCredentials("Digest username=\"a\" realm=b");
        assertNotNull(broken.getError());
        assertEquals(1, broken.getParams().size());

        AuthChallenge ntlm = AuthParser.parseChallenge("NTLM");
        assertTrue(ntlm instanceof GenericChallenge);
        AuthCredentials bearer = AuthParser.parseCredentials("Bearer abc.def");
        assertTrue(bearer instanceof GenericCredentials);
        assertEquals("abc.def", bearer.getData());
        try {
            AuthParser.parseCredentials("Basic");
            fail();
        } catch (ParseException expected) {
        }
    }
}
