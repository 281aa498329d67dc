package com.xk72.charles.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The IP ranges (com.xk72.charles.lib.IPRange) of the other machines that may use the proxy; this
 * machine always may.
 */
public class AccessControlConfiguration extends AbstractConfiguration {
  private List ipRanges = new ArrayList();

  public void init() {
    // A file that held a null list is given an empty one, so callers can iterate without checking.
    if (ipRanges == null)
      ipRanges = new ArrayList();
  }

  public List getIpRanges() {
    return ipRanges;
  }

  public void setIpRanges(List ipRanges) {
    List old = this.ipRanges;
    this.ipRanges = ipRanges;
    // Listeners are not told when the new list equals the old one, because equal values fire
    // nothing.
    firePropertyChange("ipRanges", old, ipRanges);
  }
}
