package com.xk72.charles;

import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.lib.LocationPatterns;
import com.xk72.charles.model.AbstractTransactionRecorder;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.SessionListener;
import com.xk72.proxy.ProxyEvent;

/**
 * Records proxied transactions into the proxy manager's current recording session, leaving out
 * the locations the recording settings ignore.
 */
final class SessionRecorder extends AbstractTransactionRecorder implements SessionListener {

  private static final String DONT_RECORD_KEY = "com.xk72.charles.ProxyManager.DONT_RECORD";

  private ProxyManager owner;

  SessionRecorder(ProxyManager owner) {
    this.owner = owner;
  }

  /**
   * Read on every call, so transactions go into whatever session the owner holds at that moment.
   */
  protected final Session getSession() {
    return owner.recordingSession;
  }

  /**
   * An ignored location marks the event so that the router keeps the rest of the transaction
   * away from the recorder as well.
   */
  private boolean isIgnored(ProxyEvent event) {
    // An event with no host is never ignored, since the patterns cannot be matched without one.
    if (event.getHost() == null)
      return false;
    LocationPatternConfiguration ignoreHosts = CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getIgnoreHosts();
    // With no patterns configured, nothing is ignored and no attribute is set.
    if (ignoreHosts == null || ignoreHosts.isEmpty())
      return false;
    if (LocationPatterns.matches(event.getProtocol(), event.getHost(), event.getPortOrDefault(), event.getPath(), ignoreHosts.getLocationPatterns())) {
      // The mark is left on the event itself, so it is seen by anything that handles the event
      // later.
      event.setAttribute(DONT_RECORD_KEY, Boolean.TRUE);
      return true;
    }
    return false;
  }

  /**
   * Each callback runs the check again; an ignored event never reaches the base recorder.
   */
  public void receivedRequestAddress(ProxyEvent event) {
    if (!isIgnored(event))
      super.receivedRequestAddress(event);
  }

  public void receivedRequestURL(ProxyEvent event) {
    if (!isIgnored(event))
      super.receivedRequestURL(event);
  }

  public void transactionException(ProxyEvent event) {
    if (!isIgnored(event))
      super.transactionException(event);
  }
}
