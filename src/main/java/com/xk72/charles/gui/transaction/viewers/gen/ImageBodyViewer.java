/*
 * Renders a message body as an image when its resolved content type starts with "image/". canView
 * checks the headers and the body, then the type through ContentTypes using the transaction path.
 * showTransaction picks a decoder by exact type. ICO data is split into its frames for a
 * multi-image panel, BMP data is decoded to a BufferedImage, and any other type goes to ImagePanel
 * as raw bytes. A decode IOException shows its message in a label.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.ImagePanel;
import com.xk72.charles.gui.lib.MultiImagePanel;
import com.xk72.charles.gui.transaction.viewers.base.BodyViewerBase;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.sf.image4j.codec.bmp.BMPDecoder;
import net.sf.image4j.codec.ico.ICODecoder;

public final class ImageBodyViewer extends BodyViewerBase {

  public final String getTitle() {
    return "Image";
  }

  /**
   * Always uses the response header, whatever side a viewer is showing.
   */
  public static boolean isImage(Transaction source) {
    return isImageType(source.getResponseHeader(), source.getPath());
  }

  /**
   * A null resolved type counts as not an image.
   */
  public static boolean isImageType(HttpMessage header, String path) {
    String type = ContentTypes.resolveContentType(header, path);
    if (type != null) {
      if (type.startsWith("image/")) {
        return true;
      }
    }
    return false;
  }

  public final boolean canView(Transaction txn, int type) {
    String path;
    HttpMessage msg;

    if (((msg = getHeaders(txn, type)) != null) && hasBody(txn, type)) {
      path = txn.getPath();

      return isImageType(msg, path);
    } else {
      return false;
    }
  }

  public final void showTransaction(Transaction txn, int type) {
    HttpMessage msg = getHeaders(txn, type);
    byte[] bb = getDecodedBody(txn, type);
    String contentType;

    JComponent comp;
    if ((msg != null) && (bb != null)) {
      contentType = ContentTypes.resolveContentType(msg, txn.getPath());
      // The type match is exact, so an "image/x-icon; charset=..." value would go to the generic
      // branch.
      if ((contentType != null) && contentType.equals("image/x-icon")) {
        try {
          // An ICO file can hold several images, so all decoded frames are passed on together.
          List frames = ICODecoder.read(new ByteArrayInputStream(bb));
          MultiImagePanel ip2 = new MultiImagePanel();
          ip2.setImages(frames);
          comp = ip2;
          setContent(comp);
        } catch (IOException ioe) {
          setContent(new JLabel(ioe.getMessage()));
        }
      } else if (contentType != null &&
              (contentType.equals("image/x-ms-bmp") || contentType.equals("image/bmp"))) {
        try {
          BufferedImage img = BMPDecoder.read(new ByteArrayInputStream(bb));
          ImagePanel ip3 = new ImagePanel();
          ip3.setImage(img);
          comp = ip3;
          setContent(comp);
        } catch (IOException ioe) {
          setContent(new JLabel(ioe.getMessage()));
        }
      } else {
        // Raw bytes are passed unchanged; ImagePanel handles the decoding for all types except ICO
        // and BMP.
        ImagePanel ip = new ImagePanel();
        ip.setImage(bb);
        comp = ip;
        setContent(comp);
      }
    } else {
      showEmpty();
    }
  }
}
