package com.xk72.charles.tools.rewrite;

import com.xk72.proxy.HttpMessage;
import com.xk72.proxy.ProxyEvent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Carries out one RewriteRule. Header rules work on a header block, body rules on the body text,
 * and host, path, URL and query parameter rules on the request's address. An empty match text
 * matches anything and an empty new text leaves that part as it was. Header names and query
 * parameter names compare without regard to case; values compare exactly.
 */
final class RewriteAction {
  /**
   * The rule types as stored in RewriteRule.getRuleType(). Each type is handled at exactly one
   * stage: address, header or body.
   */
  private static final int ADD_HEADER = 1;
  private static final int REMOVE_HEADER = 2;
  private static final int MODIFY_HEADER = 3;
  private static final int HOST = 4;
  private static final int PATH = 5;
  private static final int URL = 6;
  private static final int BODY = 7;
  private static final int ADD_QUERY_PARAM = 8;
  private static final int MODIFY_QUERY_PARAM = 9;
  private static final int REMOVE_QUERY_PARAM = 10;

  private RewriteFilter filter;
  private RewriteRule rule;
  private Pattern namePattern;
  private Pattern valuePattern;

  /**
   * The patterns are compiled once here; an invalid regular expression (the rule panel refuses to
   * save one) matches nothing.
   */
  RewriteAction(RewriteFilter filter, RewriteRule rule) {
    this.filter = filter;
    this.rule = rule;
    // Header and query parameter names match without regard to case, and values match exactly. An
    // empty match text gives a null pattern, which matches everything.
    namePattern = compile(rule.getMatchHeader(), rule.isMatchHeaderRegex(), true);
    valuePattern = compile(rule.getMatchValue(), rule.isMatchValueRegex(), false);
  }

  /**
   * Literal text is quoted, so "a.b" matches only a dot and not any character.
   */
  private static Pattern compile(String match, boolean regex, boolean ignoreCase) {
    if (isEmpty(match))
      return null;
    try {
      return Pattern.compile(regex ? match : Pattern.quote(match), ignoreCase ? Pattern.CASE_INSENSITIVE : 0);
    } catch (RuntimeException e) {
      System.err.println("Rewrite: invalid regular expression \"" + match + "\": " + e.getMessage());
      // This pattern can never match, so a rule with a bad expression changes nothing.
      return Pattern.compile("(?!)");
    }
  }

  private static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  boolean isUrlAction() {
    int type = rule.getRuleType();
    return type == HOST || type == PATH || type == URL || type == ADD_QUERY_PARAM || type == MODIFY_QUERY_PARAM || type == REMOVE_QUERY_PARAM;
  }

  boolean isHeaderAction() {
    int type = rule.getRuleType();
    return type == ADD_HEADER || type == REMOVE_HEADER || type == MODIFY_HEADER;
  }

  boolean isBodyAction() {
    return rule.getRuleType() == BODY;
  }

  /**
   * Whether text matches a pattern: the whole text when the rule says so, else any part of it.
   * No pattern matches everything.
   */
  private boolean matches(Pattern pattern, String text, boolean whole) {
    // A null text fails any real pattern. For example, a query parameter with no "=" has no value
    // to match.
    if (pattern == null)
      return true;
    if (text == null)
      return false;
    Matcher m = pattern.matcher(text);
    return whole ? m.matches() : m.find();
  }

  /**
   * The text with its match replaced: the whole text when there is no pattern or the whole value
   * is matched, else the first or every match as the rule's replace type says. Group references
   * such as $1 work with regular expressions only.
   */
  private String replace(Pattern pattern, String text, String replacement, boolean regex, boolean whole) {
    // An empty new text always leaves the text as it was, even when the rule matched.
    if (isEmpty(replacement))
      return text;
    // With no pattern, or no text, the whole part becomes the new text. For example, a host rule
    // with an empty match and the new text "new:8080" replaces the entire host.
    if (pattern == null || text == null)
      return replacement;
    // Literal new text has its "$" and "\" quoted, so only regex rules can use group references
    // such as $1.
    String r = regex ? replacement : Matcher.quoteReplacement(replacement);
    Matcher m = pattern.matcher(text);
    // When the whole value must match, a partial match leaves the text unchanged.
    if (whole)
      return m.matches() ? m.replaceFirst(r) : text;
    // Replace type 1 replaces only the first match. Any other value replaces every match.
    return rule.getReplaceType() == 1 ? m.replaceFirst(r) : m.replaceAll(r);
  }

  private void log(ProxyEvent event, String what, String detail) {
    if (filter.debugging)
      RewriteFilter.access$400(filter, event, what + ": " + rule, detail);
  }

  /**
   * Applies a header rule to one header block.
   */
  void rewriteHeader(ProxyEvent event, HttpMessage header) {
    int type = rule.getRuleType();
    if (type == ADD_HEADER) {
      if (!isEmpty(rule.getNewHeader())) {
        // A null new value adds the header with an empty value.
        header.addField(rule.getNewHeader(), rule.getNewValue() != null ? rule.getNewValue() : "");
        log(event, "Added header", rule.getNewHeader());
      }
      return;
    }
    if (type != REMOVE_HEADER && type != MODIFY_HEADER)
      return;

    // The fields are collected in their original order, and only the matching ones are replaced or
    // dropped.
    boolean whole = rule.isMatchWholeValue();
    List names = new ArrayList();
    List values = new ArrayList();
    boolean changed = false;
    for (int i = 0; i < header.getFieldCount(); i++) {
      String name = header.getFieldName(i);
      String value = header.getFieldValue(i);
      // a header name always has to match as a whole
      if (matches(namePattern, name, true) && matches(valuePattern, value, whole)) {
        changed = true;
        // A removed field is not carried into the lists, so it is left out when the block is
        // rebuilt.
        if (type == REMOVE_HEADER)
          continue;
        name = replace(namePattern, name, rule.getNewHeader(), rule.isMatchHeaderRegex(), true);
        value = replace(valuePattern, value, rule.getNewValue(), rule.isMatchValueRegex(), whole);
      }
      names.add(name);
      values.add(value);
    }
    // The block is rebuilt only when a field matched, so an untouched block keeps its fields
    // exactly as they were.
    if (changed) {
      // rebuild the block in order: remove every field, then add the kept ones back
      for (int i = header.getFieldCount() - 1; i >= 0; i--)
        header.removeField(header.getFieldName(i));
      for (int i = 0; i < names.size(); i++)
        header.addField((String) names.get(i), (String) values.get(i));
      log(event, type == REMOVE_HEADER ? "Removed header" : "Modified header", null);
    }
  }

  /**
   * Applies a host, path, URL or query parameter rule to the request.
   */
  void rewriteUrl(ProxyEvent event) {
    switch (rule.getRuleType()) {
    case HOST: {
      String host = event.getHost();
      if (!matches(valuePattern, host, rule.isMatchWholeValue()) || isEmpty(rule.getNewValue()))
        return;
      String newHost = replace(valuePattern, host, rule.getNewValue(), rule.isMatchValueRegex(), rule.isMatchWholeValue());
      // A port can be put in the new host. For example, "new:8080" sets the host to "new" and the
      // port to 8080. If the port is not a number, the host is still changed, the port stays as it
      // was, and an error is printed.
      int colon = newHost.indexOf(':');
      if (colon != -1) {
        event.setHost(newHost.substring(0, colon));
        try {
          event.setPort(Integer.parseInt(newHost.substring(colon + 1)));
        } catch (NumberFormatException e) {
          System.err.println("Rewrite: invalid port in new host \"" + newHost + "\"");
        }
      } else {
        event.setHost(newHost);
      }
      // the old address belonged to the old host
      event.setRemoteAddress(null);
      // The Host header is rewritten only if the request already has one. It gets ":port" added
      // unless the port is -1.
      if (event.getRequestHeader() != null && event.getRequestHeader().getField("Host") != null)
        event.getRequestHeader().setField("Host", event.getHost() + (event.getPort() != -1 ? ":" + event.getPort() : ""));
      log(event, "Rewrote host", newHost);
      return;
    }
    case PATH: {
      String path = event.getPath();
      if (!matches(valuePattern, path, rule.isMatchWholeValue()) || isEmpty(rule.getNewValue()))
        return;
      event.setPath(replace(valuePattern, path, rule.getNewValue(), rule.isMatchValueRegex(), rule.isMatchWholeValue()));
      log(event, "Rewrote path", event.getPath());
      return;
    }
    case URL: {
      String url;
      try {
        url = event.toURL().toString();
      } catch (MalformedURLException e) {
        return;
      }
      if (!matches(valuePattern, url, rule.isMatchWholeValue()) || isEmpty(rule.getNewValue()))
        return;
      String newUrl = replace(valuePattern, url, rule.getNewValue(), rule.isMatchValueRegex(), rule.isMatchWholeValue());
      // If the new URL does not parse, the request is left unchanged.
      try {
        URL u = new URL(newUrl);
        event.setProtocol(u.getProtocol());
        event.setDefaultPort(u.getDefaultPort());
        event.setHost(u.getHost());
        event.setPort(u.getPort());
        // A URL with no path or query still gets "/" as its file.
        event.setFile(u.getFile().length() > 0 ? u.getFile() : "/");
        event.setRemoteAddress(null);
        // The authority keeps the port exactly as it was written in the new URL.
        if (event.getRequestHeader() != null && event.getRequestHeader().getField("Host") != null)
          event.getRequestHeader().setField("Host", u.getAuthority());
        log(event, "Rewrote URL", newUrl);
      } catch (MalformedURLException e) {
        System.err.println("Rewrite: invalid new URL \"" + newUrl + "\": " + e.getMessage());
      }
      return;
    }
    case ADD_QUERY_PARAM:
    case MODIFY_QUERY_PARAM:
    case REMOVE_QUERY_PARAM:
      rewriteQuery(event);
      return;
    }
  }

  private void rewriteQuery(ProxyEvent event) {
    String file = event.getFile();
    if (file == null)
      return;
    // Everything after the first "?" is the query. "/p?" has no parameters, and split drops
    // trailing empty parts, so "a=1&" gives just "a=1".
    int q = file.indexOf('?');
    String path = q == -1 ? file : file.substring(0, q);
    List params = new ArrayList();
    if (q != -1 && q + 1 < file.length()) {
      String[] pairs = file.substring(q + 1).split("&");
      for (int i = 0; i < pairs.length; i++)
        params.add(pairs[i]);
    }

    boolean changed = false;
    int type = rule.getRuleType();
    if (type == ADD_QUERY_PARAM) {
      if (isEmpty(rule.getNewHeader()))
        return;
      // An empty value adds the bare name. For example, "/p?a=1" with the name "c" becomes
      // "/p?a=1&c".
      params.add(rule.getNewHeader() + (rule.getNewValue() != null && rule.getNewValue().length() > 0 ? "=" + rule.getNewValue() : ""));
      changed = true;
    } else {
      boolean whole = rule.isMatchWholeValue();
      // The loop runs backwards, so remove(i) never shifts a parameter that has not been visited
      // yet.
      for (int i = params.size() - 1; i >= 0; i--) {
        String param = (String) params.get(i);
        int eq = param.indexOf('=');
        String name = eq == -1 ? param : param.substring(0, eq);
        String value = eq == -1 ? null : param.substring(eq + 1);
        // A rule with a value pattern skips parameters that have no "=". A rule with no value
        // pattern matches them by name alone.
        if (!matches(namePattern, name, true) || (valuePattern != null && !matches(valuePattern, value, whole)))
          continue;
        changed = true;
        if (type == REMOVE_QUERY_PARAM) {
          params.remove(i);
        } else {
          name = replace(namePattern, name, rule.getNewHeader(), rule.isMatchHeaderRegex(), true);
          // A parameter with no "=" gets a value only when there is a new value to give it.
          // Otherwise it stays a bare name.
          if (value != null || !isEmpty(rule.getNewValue()))
            value = replace(valuePattern, value != null ? value : "", rule.getNewValue(), rule.isMatchValueRegex(), whole);
          params.set(i, name + (value != null ? "=" + value : ""));
        }
      }
    }
    if (changed) {
      // The query is rebuilt as "?" plus the parameters joined with "&". If every parameter was
      // removed, no "?" is left: "/p?a=1" becomes "/p".
      StringBuffer buf = new StringBuffer(path);
      for (int i = 0; i < params.size(); i++)
        buf.append(i == 0 ? '?' : '&').append((String) params.get(i));
      event.setFile(buf.toString());
      log(event, "Rewrote query", event.getFile());
    }
  }

  /**
   * Applies a body rule to the body text.
   */
  String rewriteBody(String body) {
    // A body that does not match is returned as it is, and so is a null body.
    if (!matches(valuePattern, body, rule.isMatchWholeValue()))
      return body;
    return replace(valuePattern, body, rule.getNewValue(), rule.isMatchValueRegex(), rule.isMatchWholeValue());
  }

  public String toString() {
    return rule.toString();
  }
}
