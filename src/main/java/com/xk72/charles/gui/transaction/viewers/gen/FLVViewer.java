/*
 * Summarizes an FLV video body as a two-column name/value table. canView accepts a transaction
 * when the resolved content type is one of three FLV types, or else when the first three bytes of
 * the decoded body pass FLVHeader.isFLV. showTransaction parses the whole stream with FLVReader
 * and lists header facts, metadata tags and the first video codec. It then compares the recorded
 * body size with Content-Length to flag partial captures and to scale the tag count and duration
 * up to estimates.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.amf.flv.FLVMetadataDeserializer;
import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.SizeFormatter;
import com.xk72.charles.gui.lib.TableClickListener;
import com.xk72.charles.gui.transaction.viewers.base.BodyViewerBase;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;
import com.xk72.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.swfx.flv.FLVHeader;
import org.swfx.flv.FLVReader;
import org.swfx.flv.FLVTag;
import org.swfx.flv.io.FLVInputStream;

public final class FLVViewer extends BodyViewerBase
{
  private JTable table;
  private final SizeFormatter sizeFormatter = new SizeFormatter();

  public final String getTitle()
  {
    return "FLV";
  }

  public final boolean canView(Transaction transaction, int bodyType)
  {
    HttpMessage message = getHeaders(transaction, bodyType);
	InputStream inputStream = getDecodedBodyStream(transaction, bodyType);

    // Both headers and a decoded body stream are needed; if either is missing the viewer declines.
    if (message != null && inputStream != null)
    {
      String s;

      if ((s = ContentTypes.resolveContentType(message, transaction.getPath())) != null &&
        (s.equals("video/x-flv") || s.equals("video/flv") || s.equals("flv-application/octet-stream")))
      {
        return true;
      }

      // Fall back to sniffing the FLV signature at the start of the body
      try
      {
        byte[] prefix = new byte[3];
        StreamUtils.readFully(inputStream, prefix);
        return FLVHeader.isFLV(prefix);
      }
      catch (IOException exception)
      {
      }
    }

    return false;
  }

  public final void showTransaction(Transaction transaction, int bodyType)
  {
	HttpMessage message = getHeaders(transaction, bodyType);
	InputStream inputStream;
	byte[] body;

    if ((inputStream = getDecodedBodyStream(transaction, bodyType)) != null)
    {
      // The recorded size always comes from the response body, whatever bodyType is, and is 0 when
      // no body was captured.
      int bodySize = (body = transaction.getResponseBody()) != null ? body.length : 0;
      // A value of -1 is treated below as a missing Content-Length, which both prints "Unknown"
      // and disables estimates.
      long contentLength = message.getLongField("Content-Length");

      FLVReader flvFile = new FLVReader();

      try
      {
        flvFile.read(new FLVInputStream(inputStream));

        FLVHeader info = flvFile.getHeader();

        List tags = flvFile.getTags();

        // The last tag's timestamp is used as the duration; with no tags this is null and both
        // duration rows are skipped.
        FLVTag lastTag = !tags.isEmpty() ? (FLVTag) tags.get(tags.size() - 1) : null;

        DefaultTableModel tableModel = new FLVViewerTableModel(this);
        tableModel.addColumn("Name");
        tableModel.addColumn("Value");
        tableModel.addRow(new String[]{ "Version:", "" + info.getVersion() });

        String contentType;

        if (info.hasAudio())
        {
          contentType = info.hasVideo() ? "Audio/Video" : "Audio";
        }
        else
        {
          contentType = info.hasVideo() ? "Video" : "None";
        }

        tableModel.addRow(new String[]{ "Content Type:", contentType });

        if (contentLength != -1)
          tableModel.addRow(new String[]{ "Length:",  (sizeFormatter.formatSize(contentLength))});
        else
          tableModel.addRow(new String[]{ "Length:",  "Unknown"});

        tableModel.addRow(new String[]{ "Recorded Length:",  (sizeFormatter.formatSize(bodySize))});

        // -1 means no codec has been seen yet, so only the first type 9 tag sets it and later type
        // 9 tags are passed over.
        int videoCodec = -1;

        for (Iterator iterator = tags.iterator(); iterator.hasNext();)
        {
          final FLVTag tag;

          if ((tag = (FLVTag) iterator.next()).getType() == 9 && videoCodec == -1)
          {
            videoCodec = tag.getCodecId();
          }
          else if (tag.getType() == 18)
          {
            String metadata;
            try
            {
              // Each type 18 tag is decoded with a new deserializer; a decoding error becomes that
              // row's text instead of aborting the whole table.
              metadata = (new FLVMetadataDeserializer()).deserializeFLVMetadata(tag.getData()).toString();
            }
            catch (IOException ioe)
            {
              metadata = ioe.toString();
            }

            String column0;

            // Metadata at timestamp 0 gets a plain label; later ones carry the timestamp, e.g.
            // "Metadata @ 4000:".
            if (tag.getTimestamp() == 0)
              column0 = "Metadata:";
            else
              column0 = "Metadata @ " + tag.getTimestamp() + ":";

            tableModel.addRow(new String[]{ column0, metadata });
          }
        }

        if (videoCodec != -1)
        {
          String codecName;

          // Only codec ids 2, 3 and 6 have names; any other id shows as, for example, "Unknown
          // (7)".
          switch (videoCodec)
          {
            case 2:
              codecName = "Sorenson H263";
              break;
            case 3:
              codecName = "ScreenVideo";
              break;
            case 6:
              codecName = "ScreenVideo V2";
              break;
            default:
              codecName = "Unknown (" +videoCodec+")";
          }

          tableModel.addRow(new String[]{ "Video Codec:", codecName});
        }

        // partialData relabels counts as recorded. deviationStats also turns on the estimate rows
        // and is set only when bodySize is positive, which keeps the divisions below away from
        // zero.
        boolean partialData = false;
        boolean deviationStats = false;

        // When bodySize is at least contentLength neither branch runs, so the plain "Tags:" and
        // "Duration:" labels are used.
        if (contentLength == -1)
        {
          tableModel.addRow(new String[]{ "Estimates Warning:", "Cannot make estimates. Actual length unknown."});
          partialData = true;
        }
        else if (bodySize < contentLength)
        {
          // E.g. 250 recorded of 1000 declared bytes passes 0.25 to formatPercent.
          String percent = sizeFormatter.formatPercent((double) bodySize / (double) contentLength);
          tableModel.addRow(new String[]{ "Estimates Warning:", "Estimates below are based on " + percent + " of data"});
          partialData = true;
          deviationStats = bodySize > 0;
        }

        tableModel.addRow(new String[] { partialData ? "Recorded Tags:" : "Tags:", "" + tags.size()});

        if (deviationStats)
        {
          // Tags are scaled by total length over recorded size, e.g. 50 tags in 250 of 1000 bytes
          // gives 200. bodySize is positive here because deviationStats is only set when it is.
          long estimatedTags = (tags.size() * contentLength) / bodySize;
          tableModel.addRow(new String[] { "Estimated Tags:", "" + estimatedTags});
        }

        if (lastTag != null)
        {
          tableModel.addRow(new String[] { partialData ? "Recorded Duration:" : "Duration:", "" + lastTag.getTimestamp() + " ms"});

          if (deviationStats)
          {
            // Duration scales the same way: a last timestamp of 3000 ms with 250 of 1000 bytes
            // gives 3000 * 1000 / 250 = 12000 ms.
            long estimatedDuration = (lastTag.getTimestamp() * contentLength) / bodySize;
            tableModel.addRow(new String[] { "Estimated Duration:", "" + estimatedDuration + " ms"});
          }
        }

        this.table = new FLVViewerTable(this, tableModel, "FLVBodyViewer.TABLE_COLUMN_STATES");
        table.addMouseListener(new TableClickListener(1));
        ColumnWidths.styleTable(table, true);
        setContent(table);
      }
      catch (IOException ioe)
      {
        // The exception text replaces the view, and the stack trace goes to standard error.
        showError(ioe.toString());
        ioe.printStackTrace();
      }
    }
    else
    {
      showEmpty();
    }
  }
}
