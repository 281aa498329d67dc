package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.proxy.OrderedProxyListener;

/**
 * A proxy listener that a tool registers with the proxy manager while it is active. The tool hands
 * it the tool's configuration whenever that changes; getOrder places it among the other filters.
 */
public interface CharlesToolFilter extends OrderedProxyListener {
  /**
   * Given the owning tool's configuration; implementations cast it to their own configuration
   * class.
   */
  void update(Configuration configuration);
}
