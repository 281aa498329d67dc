package com.xk72.charles.tools;

import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;

/**
 * Configuration of the mirror tool: the selected-hosts settings plus the directory that responses
 * are written under.
 */
public class MirrorTool$MirrorConfiguration extends SelectedHostsToolConfiguration {
  /**
   * The directory that mirrored responses are written under. It is null until set.
   */
  private String savePath;

  public String getSavePath() {
    return savePath;
  }

  public void setSavePath(String aSavePath) {
    savePath = aSavePath;
  }
}
