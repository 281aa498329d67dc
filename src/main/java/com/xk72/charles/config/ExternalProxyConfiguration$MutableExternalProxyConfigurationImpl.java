package com.xk72.charles.config;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The external proxy for one protocol: where it is and the credentials it wants. It is in use
 * when a host and a port are set.
 */
public class ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl implements Serializable, Cloneable {
  private String host;
  private int port;
  private boolean requiresAuthentication;
  private String username;
  private String password;

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public boolean isRequiresAuthentication() {
    return requiresAuthentication;
  }

  public void setRequiresAuthentication(boolean requiresAuthentication) {
    this.requiresAuthentication = requiresAuthentication;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public boolean isActive() {
    // Needs a non-empty host and a positive port. A port of 0, the field's default, means unused.
    return host != null && host.length() > 0 && port > 0;
  }

  public InetAddress getInetAddress() throws UnknownHostException {
    // Resolves the name on every call, so it may block on a DNS lookup.
    return InetAddress.getByName(host);
  }

  /**
   * A copy to edit, so that the settings in use change only when the copy is stored back.
   */
  public ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl getMutable() {
    try {
      // The copy is shallow; it shares only the strings, which cannot change, so edits to it leave
      // the original alone.
      return (ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl) clone();
    } catch (CloneNotSupportedException e) {
      // Cannot happen while the class implements Cloneable.
      throw new InternalError(e.toString());
    }
  }
}
