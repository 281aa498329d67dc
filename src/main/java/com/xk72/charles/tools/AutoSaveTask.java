package com.xk72.charles.tools;

import java.util.TimerTask;

/**
 * Timer task of the auto save tool: each run saves the current session.
 */
final class AutoSaveTask extends TimerTask {
  private AutoSaveTool tool;

  AutoSaveTask(AutoSaveTool tool) {
    this.tool = tool;
  }

  public final void run() {
    // Runs on the timer's thread, not on the Swing event thread.
    AutoSaveTool.autoSaveNow(tool);
  }
}
