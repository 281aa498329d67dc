package com.xk72.charles.tools.rewrite;

import com.xk72.proxy.ProxyEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The active rules of one rewrite set, sorted into the stages of a transaction at which they
 * run: the request address, the request and response headers, and the request and response
 * bodies.
 */
final class RewriteSetFilter {
  private RewriteSet set;
  private RewriteAction[] urlActions;
  private RewriteAction[] requestHeaderActions;
  private RewriteAction[] responseHeaderActions;
  private RewriteAction[] requestBodyActions;
  private RewriteAction[] responseBodyActions;

  /**
   * The actions are built once here, so later edits to the set's rules take effect only in a new
   * filter. Inactive rules are skipped, and each list keeps the set's rule order.
   */
  RewriteSetFilter(RewriteFilter filter, RewriteSet set) {
    this.set = set;
    List url = new ArrayList();
    List requestHeader = new ArrayList();
    List responseHeader = new ArrayList();
    List requestBody = new ArrayList();
    List responseBody = new ArrayList();
    for (Iterator iter = set.getRules().iterator(); iter.hasNext();) {
      RewriteRule rule = (RewriteRule) iter.next();
      if (!rule.isActive())
        continue;
      RewriteAction action = new RewriteAction(filter, rule);
      // Address rules go in one list, because the address is a request-only stage.
      if (action.isUrlAction()) {
        url.add(action);
      } else if (action.isHeaderAction()) {
        // A header or body rule can go into both the request and response lists, and then the same
        // action is shared. A rule with neither side set is never run.
        if (rule.isMatchRequest())
          requestHeader.add(action);
        if (rule.isMatchResponse())
          responseHeader.add(action);
      } else if (action.isBodyAction()) {
        if (rule.isMatchRequest())
          requestBody.add(action);
        if (rule.isMatchResponse())
          responseBody.add(action);
      }
    }
    urlActions = (RewriteAction[]) url.toArray(new RewriteAction[url.size()]);
    requestHeaderActions = (RewriteAction[]) requestHeader.toArray(new RewriteAction[requestHeader.size()]);
    responseHeaderActions = (RewriteAction[]) responseHeader.toArray(new RewriteAction[responseHeader.size()]);
    requestBodyActions = (RewriteAction[]) requestBody.toArray(new RewriteAction[requestBody.size()]);
    responseBodyActions = (RewriteAction[]) responseBody.toArray(new RewriteAction[responseBody.size()]);
  }

  /**
   * Whether the request is at one of the set's locations.
   */
  boolean matches(ProxyEvent event) {
    return set.matchHost(event);
  }

  RewriteAction[] getUrlActions() {
    return urlActions;
  }

  RewriteAction[] getRequestHeaderActions() {
    return requestHeaderActions;
  }

  RewriteAction[] getResponseHeaderActions() {
    return responseHeaderActions;
  }

  RewriteAction[] getRequestBodyActions() {
    return requestBodyActions;
  }

  RewriteAction[] getResponseBodyActions() {
    return responseBodyActions;
  }
}
