/*
 * Sits in the shared proxy listener chain and forwards each proxy event, unchanged, to one
 * listener chosen per event. The choice is made again on every callback from the event's
 * attributes and the owner's recording session. So successive callbacks of one transaction can
 * reach different listeners if recording starts or stops in between.
 */
package com.xk72.charles;

import com.xk72.charles.model.Session;
import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyListener;

final class ProxyRouter implements ProxyListener {

  private ProxyManager owner;
  /**
   * One ProxyAdapter instance receives every event that is not recorded.
   */
  private final ProxyAdapter defaultListener;

  ProxyRouter(ProxyManager owner) {
    this.owner = owner;
    this.defaultListener = new ProxyAdapter();
  }

  /**
   * The checks run in priority order. Any non-null DONT_RECORD attribute selects the default
   * listener. Otherwise the event's own RECORDING_LISTENER attribute is used if set. Otherwise the
   * owner's sessionListener is used while a recording session exists, and the default listener in
   * every other case.
   */
  private ProxyListener selectListener(ProxyEvent event) {
    if (event.getAttribute("com.xk72.charles.ProxyManager.DONT_RECORD") != null) {
      return defaultListener;
    }

    ProxyListener listener = (ProxyListener) event.getAttribute("com.xk72.charles.ProxyManager.RECORDING_LISTENER");
    if (listener != null) {
      return listener;
    }

    Session s = owner.recordingSession;
    if (s != null) {
      return owner.sessionListener;
    }
    return defaultListener;
  }

  public void cancelTransaction(ProxyEvent proxyEvent) {
    selectListener(proxyEvent).cancelTransaction(proxyEvent);
  }

  public void receivedRequest(ProxyEvent proxyEvent) throws ProxyException {
    selectListener(proxyEvent).receivedRequest(proxyEvent);
  }

  public void receivedRequestAddress(ProxyEvent proxyEvent) throws ProxyException {
    selectListener(proxyEvent).receivedRequestAddress(proxyEvent);
  }

  public void receivedRequestHeader(ProxyEvent proxyEvent) throws ProxyAbortException {
    selectListener(proxyEvent).receivedRequestHeader(proxyEvent);
  }

  public void receivedRequestURL(ProxyEvent proxyEvent) throws ProxyException {
    selectListener(proxyEvent).receivedRequestURL(proxyEvent);
  }

  public void receivedResponse(ProxyEvent proxyEvent) throws ProxyException {
    selectListener(proxyEvent).receivedResponse(proxyEvent);
  }

  public void receivedResponseHeader(ProxyEvent proxyEvent) {
    selectListener(proxyEvent).receivedResponseHeader(proxyEvent);
  }

  public void receivingRequestBody(ProxyEvent proxyEvent) {
    selectListener(proxyEvent).receivingRequestBody(proxyEvent);
  }

  public void receivingResponseBody(ProxyEvent proxyEvent) {
    selectListener(proxyEvent).receivingResponseBody(proxyEvent);
  }

  public void transactionComplete(ProxyEvent proxyEvent) {
    selectListener(proxyEvent).transactionComplete(proxyEvent);
  }

  public void transactionConnect(ProxyEvent proxyEvent) {
    selectListener(proxyEvent).transactionConnect(proxyEvent);
  }

  public void transactionException(ProxyEvent proxyEvent) {
    selectListener(proxyEvent).transactionException(proxyEvent);
  }
}
