package com.xk72.charles.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.gui.transaction.TransactionTestSupport;
import com.xk72.charles.tools.MapLocalTool.MapLocalConfiguration;
import com.xk72.charles.tools.MapLocalTool.MapLocalConfiguration.MapLocalMapping;
import com.xk72.charles.tools.MapTool.MapConfiguration;
import com.xk72.charles.tools.MapTool.MapConfiguration.MapMapping;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JTable;

import org.junit.Test;

/**
 * Map Remote sends matching requests to another location; Map Local answers them from a local
 * file or folder, and lets them go on to the server when the mapped file is not there.
 */
public class MapToolsTest {

  @Test
  public void mapRemoteSendsMatchingRequestsElsewhere() throws Exception {
    int port = ToolTestSupport.serverPort();
    String base = "http://127.0.0.1:" + port;
    MapTool tool = (MapTool) ToolTestSupport.tool(MapTool.class);
    MapConfiguration cfg = (MapConfiguration) tool.getConfiguration();
    MapMapping mapping = new MapMapping();
    // The trailing * matches the rest of the path, which is appended to the destination:
    // /old/page?q=1 goes to /new/page?q=1, query kept.
    mapping.setSource("127.0.0.1:" + port + "/old/*");
    mapping.setDest("http://127.0.0.1:" + port + "/new/");
    // a mapping without a destination is left out
    MapMapping empty = new MapMapping();
    empty.setSource("127.0.0.1:" + port + "/*");
    // The empty mapping comes first and matches every path on the port; the first fetch still
    // reaching /new shows it is left out.
    cfg.getMappings().add(empty);
    cfg.getMappings().add(mapping);
    try {
      tool.activate(true);
      assertEquals("path=/new/page?q=1\n", ToolTestSupport.fetch(base + "/old/page?q=1").body);
      assertEquals("path=/other\n", ToolTestSupport.fetch(base + "/other").body);

      // clearing the mapping's box then Cancel leaves it on; clearing it then OK turns it off
      SettingsPanel panel = tool.getSettingsPanel();
      ((JTable) TransactionTestSupport.find(panel, JTable.class)).setValueAt(Boolean.FALSE, 1, 0);
      // Row 1 is the mapping, after the empty one in row 0, and column 0 its enabled box; the edit
      // lives only in the panel until save, so the mapping is still on.
      assertTrue(mapping.isEnabled());
      // A fresh panel reads the configuration again, which stands for Cancel on the first one.
      panel = tool.getSettingsPanel();
      ((JTable) TransactionTestSupport.find(panel, JTable.class)).setValueAt(Boolean.FALSE, 1, 0);
      panel.save();
      // With the mapping off and the empty one left out, the request reaches /old unchanged.
      assertEquals("path=/old/page\n", ToolTestSupport.fetch(base + "/old/page").body);
    } finally {
      tool.activate(false);
      cfg.getMappings().clear();
    }
  }

  @Test
  public void mapLocalServesFilesFromAFolder() throws Exception {
    int port = ToolTestSupport.serverPort();
    String base = "http://127.0.0.1:" + port;
    // createTempFile then delete yields an unused name for the folder.
    File dir = File.createTempFile("maplocal", "");
    dir.delete();
    File site = new File(dir, "site");
    site.mkdirs();
    FileOutputStream out = new FileOutputStream(new File(site, "hello.txt"));
    out.write("local hello".getBytes("ISO-8859-1"));
    out.close();
    // secret.txt lies beside the mapped folder, not inside it, so a path climbing out of the
    // folder can be checked.
    out = new FileOutputStream(new File(dir, "secret.txt"));
    out.write("secret".getBytes("ISO-8859-1"));
    out.close();

    MapLocalTool tool = (MapLocalTool) ToolTestSupport.tool(MapLocalTool.class);
    MapLocalConfiguration cfg = (MapLocalConfiguration) tool.getConfiguration();
    MapLocalMapping mapping = new MapLocalMapping();
    mapping.setSource("127.0.0.1:" + port + "/local/*");
    mapping.setDest(site.getPath());
    MapLocalMapping missing = new MapLocalMapping();
    missing.setSource("127.0.0.1:" + port + "/gone/*");
    missing.setDest(new File(dir, "no-such-folder").getPath());
    cfg.getMappings().add(mapping);
    cfg.getMappings().add(missing);
    try {
      tool.activate(true);
      ToolTestSupport.Response r = ToolTestSupport.fetch(base + "/local/hello.txt");
      assertEquals(200, r.status);
      assertEquals("local hello", r.body);
      assertEquals("text/plain", r.header("Content-Type"));
      // a file that is not in the folder, or a folder that does not exist, leaves the request to the server
      assertEquals("path=/local/other.txt\n", ToolTestSupport.fetch(base + "/local/other.txt").body);
      assertEquals("path=/gone/hello.txt\n", ToolTestSupport.fetch(base + "/gone/hello.txt").body);
      // a path that leads out of the folder is not served
      assertEquals("path=/local/..%2fsecret.txt\n", ToolTestSupport.fetch(base + "/local/..%2fsecret.txt").body);
    } finally {
      tool.activate(false);
      // Mappings are cleared because the tool belongs to the shared context.
      cfg.getMappings().clear();
    }
  }
}
