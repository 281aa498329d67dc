package com.xk72.charles.tools;

/**
 * One reverse proxy rule: a local port (on sourceAddress, or on every interface when that is
 * null) whose requests are sent to the destination host and port.
 */
public class ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy {
  private boolean enabled = true;
  private String sourceAddress;
  private Integer sourcePort;
  private String destHost;
  private Integer destPort;
  /**
   * New rules rewrite redirects by default. Preserving the host header is off by default.
   */
  private boolean rewriteRedirects = true;
  private boolean preserveHostHeader;

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public String getSourceAddress() {
    return sourceAddress;
  }

  public void setSourceAddress(String sourceAddress) {
    this.sourceAddress = sourceAddress;
  }

  public Integer getSourcePort() {
    return sourcePort;
  }

  public void setSourcePort(Integer sourcePort) {
    this.sourcePort = sourcePort;
  }

  public String getDestHost() {
    return destHost;
  }

  public void setDestHost(String destHost) {
    this.destHost = destHost;
  }

  public Integer getDestPort() {
    return destPort;
  }

  public void setDestPort(Integer destPort) {
    this.destPort = destPort;
  }

  /**
   * The destination port, or 80 when none is set.
   */
  public int getDestPortOrDefault() {
    // For example, a rule with no destination port goes to port 80.
    return destPort != null ? destPort.intValue() : 80;
  }

  public boolean isRewriteRedirects() {
    return rewriteRedirects;
  }

  public void setRewriteRedirects(boolean rewriteRedirects) {
    this.rewriteRedirects = rewriteRedirects;
  }

  public boolean isPreserveHostHeader() {
    return preserveHostHeader;
  }

  public void setPreserveHostHeader(boolean preserveHostHeader) {
    this.preserveHostHeader = preserveHostHeader;
  }

  public String toString() {
    // For example, "*:8080 -> example.org:80" when neither a local address nor a remote port is
    // set.
    return (sourceAddress != null ? sourceAddress : "*") + ":" + sourcePort + " -> " + destHost + ":" + getDestPortOrDefault();
  }
}
