package com.xk72.charles.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration of DNS spoofing: the enabled flag and the list of
 * {@link DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof} entries, tried in order.
 */
public class DNSSpoofingTool$DNSSpoofingConfiguration extends AbstractEnabledToolConfiguration {
  /**
   * Starts empty. setSpoofs stores the given list itself, not a copy.
   */
  private List spoofs = new ArrayList();

  public List getSpoofs() {
    return spoofs;
  }

  public void setSpoofs(List spoofs) {
    this.spoofs = spoofs;
  }
}
