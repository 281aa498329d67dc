package com.xk72.charles.tools.rewrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.tools.ToolTestSupport;
import com.xk72.proxy.HttpMessage;
import com.xk72.proxy.http.HttpFields;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/**
 * Rewrite sets change the traffic of their locations as each rule type says: headers, host, path,
 * query parameters and body, in the request and the response.
 */
public class RewriteToolTest {

  private static RewriteRule rule(int type, String matchHeader, String matchValue, String newHeader, String newValue) {
    RewriteRule r = new RewriteRule();
    r.setActive(true);
    r.setRuleType(type);
    r.setMatchRequest(true);
    r.setMatchResponse(true);
    r.setMatchHeader(matchHeader);
    r.setMatchValue(matchValue);
    r.setNewHeader(newHeader);
    r.setNewValue(newValue);
    r.init();
    return r;
  }

  /**
   * Fetches the URL through the proxy with an X-Remove header; returns the body and the X-Test and
   * ETag headers of the response.
   */
  private static String[] fetch(String url) throws Exception {
    ToolTestSupport.Response r = ToolTestSupport.fetch(url, new String[] { "X-Remove", "gone" });
    return new String[] { r.body, r.header("X-Test"), r.header("ETag") };
  }

  @Test
  public void ruleSetRewritesRequestAndResponse() throws Exception {
    CharlesContext ctx = ToolTestSupport.context();
    int port = ToolTestSupport.serverPort();
    RewriteTool tool = (RewriteTool) ctx.getTool(RewriteTool.class);
    RewriteConfiguration cfg = (RewriteConfiguration) tool.getConfiguration();

    RewriteSet set = new RewriteSet();
    set.setActive(true);
    set.setName("test");
    set.getHosts().add("127.0.0.1:" + port + "/*");
    set.getRules().add(rule(5, null, "^/old/(.*)$", null, "/new/$1"));
    ((RewriteRule) set.getRules().get(0)).setMatchValueRegex(true);
    set.getRules().add(rule(8, null, null, "added", "1"));
    set.getRules().add(rule(10, "drop", null, null, null));
    set.getRules().add(rule(1, null, null, "X-Added", "yes"));
    set.getRules().add(rule(2, "X-Remove", null, null, null));
    set.getRules().add(rule(3, "X-Test", "original", null, "changed"));
    set.getRules().add(rule(2, "ETag", null, null, null));
    set.getRules().add(rule(7, null, "path=", null, "PATH="));
    // an inactive rule does nothing
    RewriteRule inactive = rule(7, null, "PATH", null, "nothing");
    inactive.setActive(false);
    set.getRules().add(inactive);
    cfg.getSets().add(set);
    try {
      tool.activate(true);
      String[] r = fetch("http://127.0.0.1:" + port + "/old/page?drop=1&keep=2");
      assertEquals("PATH=/new/page?keep=2&added=1\nX-Added: yes\n", r[0]);
      assertEquals("changed", r[1]);
      assertNull(r[2]);

      // another location is left alone
      set.getHosts().getLocationPatterns().clear();
      set.getHosts().add("127.0.0.1:" + port + "/elsewhere/*");
      tool.update();
      r = fetch("http://127.0.0.1:" + port + "/old/page");
      assertEquals("path=/old/page\nX-Remove: gone\n", r[0]);
      assertEquals("original", r[1]);
    } finally {
      tool.activate(false);
      cfg.getSets().clear();
    }
  }

  @Test
  public void exportedSetsImportBackAndOtherFilesAreRefused() throws Exception {
    RewriteSet set = new RewriteSet();
    set.setName("exported");
    set.getHosts().add("example.test:80/*");
    set.getRules().add(rule(5, null, "/old", null, "/new"));
    File file = File.createTempFile("sets", ".xml");
    file.deleteOnExit();
    assertTrue(RewriteTool.writeSets(new RewriteSet[] { set }, file));
    RewriteSet[] sets = RewriteTool.readSets(file);
    assertEquals("exported", sets[0].getName());
    assertEquals("[example.test:80/*]", sets[0].getHosts().getLocationPatterns().toString());
    assertEquals("/new", ((RewriteRule) sets[0].getRules().get(0)).getNewValue());

    // a file that calls a method of another class is not decoded
    FileWriter w = new FileWriter(file);
    w.write("<java class=\"java.beans.XMLDecoder\"><array class=\"com.xk72.charles.tools.rewrite.RewriteSet\" length=\"1\">"
        + "<void index=\"0\"><object class=\"com.xk72.charles.tools.rewrite.RewriteSet\"><void property=\"name\">"
        + "<object class=\"java.lang.System\" method=\"getProperty\"><string>java.version</string></object>"
        + "</void></object></void></array></java>");
    w.close();
    assertNull(RewriteTool.readSets(file));
  }

  @Test
  public void invalidRegularExpressionMatchesNothing() throws Exception {
    RewriteRule bad = rule(3, "X-Test", "([", null, "changed");
    bad.setMatchValueRegex(true);
    RewriteAction action = new RewriteAction(new RewriteFilter(), bad);
    HttpMessage header = new HttpFields();
    header.addField("X-Test", "([");
    action.rewriteHeader(null, header);
    assertEquals("([", header.getField("X-Test"));
    assertEquals("a([b", action.rewriteBody("a([b"));
  }

  @Test
  public void replaceFirstOrAllInBody() throws Exception {
    RewriteRule all = rule(7, null, "a", null, "b");
    assertEquals("bbb", new RewriteAction(new RewriteFilter(), all).rewriteBody("aaa"));
    RewriteRule first = rule(7, null, "a", null, "b");
    first.setReplaceType(1);
    assertEquals("baa", new RewriteAction(new RewriteFilter(), first).rewriteBody("aaa"));
    RewriteRule regex = rule(7, null, "(\\d+)", null, "<$1>");
    regex.setMatchValueRegex(true);
    assertEquals("x<12>y<3>", new RewriteAction(new RewriteFilter(), regex).rewriteBody("x12y3"));
  }
}
