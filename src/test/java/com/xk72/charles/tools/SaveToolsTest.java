package com.xk72.charles.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.ProxyManager;
import com.xk72.charles.TestContext;
import com.xk72.charles.model.Session;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;

/**
 * Mirror writes the bodies of responses under a folder named after host and path; Auto Save
 * writes the recorded session to a timestamped file and starts a new one, and turns itself off
 * when its folder is missing.
 */
public class SaveToolsTest {

  /**
   * createTempFile reserves a unique name; the file is deleted and made again as a folder.
   */
  private static File tempDir(String name) throws Exception {
    File dir = File.createTempFile(name, "");
    dir.delete();
    dir.mkdirs();
    return dir;
  }

  @Test
  public void mirrorWritesResponsesToDisk() throws Exception {
    int port = ToolTestSupport.serverPort();
    File dir = tempDir("mirror");
    MirrorTool tool = (MirrorTool) ToolTestSupport.tool(MirrorTool.class);
    MirrorTool$MirrorConfiguration cfg = (MirrorTool$MirrorConfiguration) tool.getConfiguration();
    try {
      // a folder that does not exist turns mirroring off: nothing is written anywhere
      cfg.setSavePath(new File(dir, "missing").getPath());
      tool.activate(true);
      ToolTestSupport.fetch("http://127.0.0.1:" + port + "/docs/a.txt");
      // The missing folder is not created either.
      assertFalse(new File(dir, "missing").exists());

      cfg.setSavePath(dir.getPath());
      tool.update();
      assertEquals("path=/docs/a.txt?x=1\n", ToolTestSupport.fetch("http://127.0.0.1:" + port + "/docs/a.txt?x=1").body);
      File saved = new File(dir, "127.0.0.1_" + port + File.separator + "docs" + File.separator + "a.txt%3fx=1");
      // The file may be written after the response arrives, so wait up to 5 seconds, 50 times 100
      // ms, for it to fill.
      for (int i = 0; i < 50 && saved.length() == 0; i++)
        Thread.sleep(100);
      assertEquals("path=/docs/a.txt?x=1\n", new String(TestContext.readAll(new FileInputStream(saved)), "ISO-8859-1"));
    } finally {
      tool.activate(false);
      cfg.setSavePath(null);
    }
  }

  @Test
  public void autoSaveWritesAndClearsTheSession() throws Exception {
    int port = ToolTestSupport.serverPort();
    File dir = tempDir("autosave");
    ProxyManager pm = ToolTestSupport.context().getProxyManager();
    AutoSaveTool tool = (AutoSaveTool) ToolTestSupport.tool(AutoSaveTool.class);
    AutoSaveTool$AutoSaveConfiguration cfg = (AutoSaveTool$AutoSaveConfiguration) tool.getConfiguration();
    Session session = new Session();
    pm.setRecordingSession(session);
    try {
      // Activation needs a nonzero period, as the end of the test shows; the saves here are run by
      // hand.
      cfg.setSavePeriod(30);
      cfg.setExporter("csv");
      cfg.setSavePath(dir.getPath());
      tool.activate(true);
      assertTrue(tool.isActive());
      ToolTestSupport.fetch("http://127.0.0.1:" + port + "/saved");
      // Wait up to 5 seconds for the transaction to be recorded before saving.
      for (int i = 0; i < 50 && session.getChildren().isEmpty(); i++)
        Thread.sleep(100);

      // what the timer runs at the end of each period
      AutoSaveTool.autoSaveNow(tool);
      File[] files = dir.listFiles();
      assertEquals(1, files.length);
      // A fixed prefix, 12 digits of timestamp and the exporter's csv extension.
      assertTrue(files[0].getName(), files[0].getName().matches("charles\\d{12}\\.csv"));
      assertTrue(new String(TestContext.readAll(new FileInputStream(files[0])), "ISO-8859-1").indexOf("/saved") != -1);
      // Saving starts a new session, so the recorded one is empty.
      assertTrue(session.getChildren().isEmpty());

      // the folder has gone: the tool turns itself off
      files[0].delete();
      dir.delete();
      AutoSaveTool.autoSaveNow(tool);
      assertFalse(tool.isActive());

      // nor can it run with no period set
      cfg.setSavePeriod(0);
      tool.activate(true);
      assertFalse(tool.isActive());
    } finally {
      tool.activate(false);
      pm.setRecordingSession(null);
    }
  }
}
