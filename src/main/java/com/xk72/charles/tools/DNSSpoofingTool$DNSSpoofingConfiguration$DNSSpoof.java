package com.xk72.charles.tools;

/**
 * One DNS spoofing entry: requests to hosts matching the name pattern connect to the address
 * instead (a host name or IP address, resolved when the request is made).
 */
public class DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof {
  /**
   * New entries start enabled. The table's checkbox column toggles this flag.
   */
  private boolean enabled = true;
  private String name;
  private String address;

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String toString() {
    return name + " -> " + address;
  }
}
