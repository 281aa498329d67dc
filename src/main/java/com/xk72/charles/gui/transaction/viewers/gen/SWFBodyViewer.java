/*
 * Summarizes a Flash movie body as a name/value tree table. canView accepts the Flash content
 * type, or else sniffs the decoded body with SwfHeader.isSwf. showTransaction reads the body twice
 * from fresh decoded streams. The first pass reads the header fields: version, compression,
 * length, size in pixels, frame rate and frame count. The second parses the whole tag list to
 * collect font tags under a Fonts group whose value is their total size. A tag parse failure drops
 * only the Fonts group, while a header failure replaces the view with an error.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.CharlesBasicTreeCellRenderer;
import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.SizeFormatter;
import com.xk72.charles.gui.lib.TreeExpander;
import com.xk72.charles.gui.lib.TableClickListener;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableColumns;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.viewers.base.BodyViewerBase;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.swfx.swf.FontTag;
import org.swfx.swf.SwfHeader;
import org.swfx.swf.SwfMovie;
import org.swfx.swf.SwfTag;
import org.swfx.swf.UnnamedFontTag;

public final class SWFBodyViewer extends BodyViewerBase {
  private JTreeTable table;

  /**
   * Shared formatter that turns byte counts into display sizes for Length, each font and the font
   * total.
   */
  private final SizeFormatter formatter = new SizeFormatter();

  public final String getTitle() {
    return "SWF";
  }

  public final boolean canView(Transaction txn, int type) {
    HttpMessage msg = getHeaders(txn, type);
    // The stream is opened even when the content type alone would decide; a null stream means
    // there is no body, and the method returns false.
    InputStream swf = getDecodedBodyStream(txn, type);

    if (msg != null && swf != null) {
      String type2 = ContentTypes.resolveContentType(msg, txn.getPath());
      if (type2 != null) {
        if (type2.equals("application/x-shockwave-flash")) {
          return true;
        }
      }

      try {
        // Reached only when the type is missing or is not Flash; an IOException while sniffing
        // falls through to false.
        return SwfHeader.isSwf(swf);
      } catch (IOException ioe) {
      }
    }
    return false;
  }

  public final void showTransaction(Transaction txn, int type) {
    InputStream swfIn;

    DefaultTreeTableNode parent;

    swfIn = getDecodedBodyStream(txn, type);
    if (swfIn != null) {
      SwfHeader swf = new SwfHeader();
      try {
        // Reading the header uses up this stream, which is why a second stream is opened below for
        // the full movie.
        swf.read(swfIn);

        swfIn.close();

        parent = new DefaultTreeTableNode("Root");
        parent.add(new DefaultTreeTableNode("Version",
                                            "" + swf.getVersion()));
        parent.add(new DefaultTreeTableNode("Compressed",
                                            "" + swf.isCompressed()));
        parent.add(new DefaultTreeTableNode("Length",
                                            formatter.formatSize(swf.getLength())));

        // frame size is given in twips (1/20 pixel)
        parent.add(new DefaultTreeTableNode("Width",
                                            "" + (swf.getFrameSize().getWidth() / 20L)));
        // Height is also divided by 20 with long division, so 8010 twips shows as 400 and the
        // fraction is dropped.
        parent.add(new DefaultTreeTableNode("Height",
                                            "" + (swf.getFrameSize().getHeight() / 20L)));

        parent.add(new DefaultTreeTableNode("Frame Rate",
                                            "" + swf.getFrameRate()));
        parent.add(new DefaultTreeTableNode("Frames",
                                            "" + swf.getFrameCount()));

        // Tag parsing has its own try, so its failures keep the header rows. An EOFException from
        // a truncated movie is ignored and leaves no Fonts group, and any other IOException is
        // printed to standard error.
        try {
          // A fresh stream, because the first one was consumed and closed after the header.
          swfIn = getDecodedBodyStream(txn, type);

          SwfMovie sm = new SwfMovie();
          sm.read(swfIn);

          swfIn.close();

          DefaultTreeTableNode fonts = new DefaultTreeTableNode("Fonts");
          // Sums the tag lengths of both kinds of font, and becomes the Fonts group's value.
          int totalFontLength = 0;

          List tags = sm.getTagList().getTags();
          for (Iterator it = tags.iterator(); it.hasNext();) {
            SwfTag tag = (SwfTag) it.next();

            // Named font tags get full detail rows; unnamed ones are labelled <Anonymous> and show
            // only their character count.
            if (tag instanceof FontTag) {
              FontTag font = (FontTag) tag;
              DefaultTreeTableNode fontNode = new DefaultTreeTableNode(font.getLabel(),
                                                                       formatter.formatSize(tag.getLength()));
              fontNode.add(new DefaultTreeTableNode("Name",
                                                    font.getName()));

              fontNode.add(new DefaultTreeTableNode("Style",
                                                    font.getStyle())
              );

              fontNode.add(new DefaultTreeTableNode("Flags",
                                                    font.getFlags())
              );

              fontNode.add(new DefaultTreeTableNode("Char Count",
                                                    "" + font.getCharCount())
              );

              fontNode.add(new DefaultTreeTableNode("Chars",
                                                    new String(font.getChars()))
              );

              // Kerning is optional, and only its record count is shown, for example "12 records".
              if (font.getKerning() != null) {
                fontNode.add(new DefaultTreeTableNode("Kerning",
                                                      "" + font.getKerning().length + " records"));
              }

              fonts.add(fontNode);

              totalFontLength += tag.getLength();
            } else if (tag instanceof UnnamedFontTag) {
              UnnamedFontTag font = (UnnamedFontTag) tag;
              DefaultTreeTableNode fontNode = new DefaultTreeTableNode("<Anonymous>",
                                                                       formatter.formatSize(tag.getLength()));

              fontNode.add(new DefaultTreeTableNode("Char Count",
                                                    "" + font.getCharCount())
              );

              fonts.add(fontNode);

              totalFontLength += tag.getLength();
            }
          }

          // The Fonts group is attached only when fonts were found, and its value is set to their
          // total size.
          if (!fonts.isEmpty()) {
            fonts.setValue(formatter.formatSize(totalFontLength));
            parent.add(fonts);
          }
        } catch (EOFException eofe) {
        } catch (IOException ioe) {
          System.err.println("SWFBodyViewer failed to parse SWF: " + txn + ": " + ioe);
        }

        TreeTableColumns cols = new TreeTableColumns(parent);

        cols.addColumn("Name");
        cols.addColumn("Value");

        table = new JTreeTable(cols) {
          public final Class getColumnClass(int col) {
            if (col == 0) {
              return TreeTableModel.class;
            } else {
              return Object.class;
            }
          }
        };

        table.getTree().setRootVisible(false);
        table.getTree().setShowsRootHandles(true);
        table.addMouseListener(new TableClickListener(1));
        table.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());
        ColumnWidths.styleTable(table, true);
        // Passes 1 as the expansion limit, where the other tree viewers here pass
        // Integer.MAX_VALUE.
        TreeExpander.expand(table.getTree(), true, 1);
        setContent(table);
      } catch (IOException ioe) {
        showError(ioe.toString());
        ioe.printStackTrace();
      }
    } else {
      showEmpty();
    }
  }

}
