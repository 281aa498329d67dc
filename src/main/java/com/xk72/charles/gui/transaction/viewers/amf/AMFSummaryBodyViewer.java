/*
 * Summarises an AMF exchange as one row per request body, pairing each call with its response.
 * showTransaction deserializes the decoded request and response bodies. It matches each request
 * body to the response bodies whose target starts with that body's response target plus "/", and
 * collects the rows into an AMFMethodList shown through a SummaryTreeModel. For rows with no
 * usable target, Flex RemotingMessage and CommandMessage wrappers are opened to name the row, and
 * AcknowledgeMessage replies are replaced by their bodies. A missing or truncated response yields
 * a status text in place of response data.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFArray;
import com.xk72.amf.AMFMixedArray;
import com.xk72.amf.AMFTypedObject;
import com.xk72.amf.AmfBody;
import com.xk72.amf.AmfDeserializer;
import com.xk72.amf.AmfMessage;
import com.xk72.charles.gui.lib.AutoExpandListener;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.SizeFormatter;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.base.ValueNode;
import com.xk72.charles.model.Transaction;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.List;

public final class AMFSummaryBodyViewer extends AbstractAmfViewer
{
  private JTreeTable table;

  public final String getTitle()
  {
    return "AMF";
  }

  public final boolean canView(Transaction t, int messageType)
  {
    // The messageType argument is ignored: the request must be AMF, and so must the response once
    // its headers exist; with no response headers yet the transaction is still viewable.
    if (super.canView(t, REQUEST_FLAG))
    {
      if (t.getResponseHeader() != null)
      {
        return super.canView(t, RESPONSE_FLAG);
      }

      return true;
    }
    return false;
  }

  private final SizeFormatter sizeFormatter = new SizeFormatter();

  public final void showTransaction(Transaction t, int messageType)
  {
    try
    {
      byte[] reqpayload = t.getDecodedRequestBody();
      byte[] resppayload = t.getDecodedResponseBody();
      if (reqpayload != null)
      {
        AmfDeserializer des = new AmfDeserializer();
        AmfMessage requestMessage = des.deserialize(reqpayload);
        AmfMessage responseMessage;
        try
        {
          // A response cut off mid-stream raises EOFException and is handled like an absent
          // response, which leads to the progress or incomplete text below.
          responseMessage = resppayload != null ? des.deserialize(resppayload) : null;
        }
        catch (EOFException e)
        {
          responseMessage = null;
        }

        AMFMethodList methodList = new AMFMethodList();

        List<AmfBody> requestBodies = requestMessage.getBodies();
        for (AmfBody amfBody : requestBodies)
        {
          SummaryRow sw = new SummaryRow();
          sw.setName(amfBody.getTarget());
          sw.setRequestData(amfBody.getData());
          if (responseMessage != null)
          {
            String responseTarget = amfBody.getResponse();
            if (responseTarget != null)
            {
              List<AmfBody> respList = findSubBodies(responseMessage, responseTarget);
              // One matching sub-body fills the row directly. Zero or several are gathered into an
              // AMFMixedArray keyed by target, with values labelled "Result 0", "Result 1" and so
              // on, so zero matches leave an empty array.
              if (respList.size() == 1)
              {
                AmfBody responseBody = respList.get(0);
                sw.setResponseTarget(responseBody.getTarget());
                sw.setResponseData(responseBody.getData());
              }
              else
              {
                AMFMixedArray responseDataList = new AMFMixedArray();
                for (int i = 0; i < respList.size(); i++)
                {
                  AmfBody rb = respList.get(i);
                  responseDataList.put(rb.getTarget(), new ValueNode("Result " + i, rb.getData()));
                }
                sw.setResponseData(responseDataList);
              }
            }
          }
          else
          {
            // Without response headers the expected size stays 0 and is reported as such in the
            // text below.
            long contentLength = 0;
            if (t.getResponseHeader() != null)
            {
              contentLength = t.getResponseHeader().getLongField("Content-Length");
            }
            long downloaded = t.getResponseSize();

            // set warning messages where needed
            if (t.getStatus() == 30 || t.getStatus() == 60)
            {
              // Statuses 30 and 60 get the waiting text; every other status is reported as
              // incomplete data.
              sw.setResponseTarget("Waiting for response... Downloaded " + sizeFormatter.formatSize(downloaded) + " of " + sizeFormatter.formatSize(contentLength) + ".");
            }
            else
            {
              sw.setResponseTarget("AMF data is incomplete (" + sizeFormatter.formatSize(downloaded) + " of " + sizeFormatter.formatSize(contentLength) + "). Please check the recording limits in the Recording Settings.");
            }
          }

          // if no obviously AMF recognisable items are seen in the request, we'll unwrap the message bodies on both sides
          if (sw.getName() == null || sw.getName().equals("null"))
          {
            applyRemotingSummary(sw);
            setSummary(sw);
          }

          methodList.add(sw);
        }

        SummaryTreeModel model = new SummaryTreeModel(methodList);
        table = new JTreeTable(model)
        {
          public final void doLayout()
          {
            ColumnWidths.growColumn(this, 0, 5);
            ColumnWidths.growColumn(this, 1, 5);
            ColumnWidths.fillColumn(this, 2);
            super.doLayout();
          }
        };

        table.getTree().addTreeExpansionListener(new AutoExpandListener());
        table.getTree().setRootVisible(false);
        table.getTree().setShowsRootHandles(true);
        // Rows are visited from last to first, so rows inserted by an expansion land below the
        // current index and do not shift rows still to be visited. With more than one method, each
        // top row is collapsed again after the rows under it are expanded.
        for (int i = table.getRowCount() - 1; i >= 0; i--)
        {
          table.getTree().expandRow(i);
          table.getTree().expandRow(i + 2);
          table.getTree().expandRow(i + 1);

          if (methodList.size() > 1)
          {
            table.getTree().collapseRow(i);
          }
        }

        table.addMouseListener(new AMFReferenceClickListener(model));

        table.getTree().setCellRenderer(new CharlesTreeCellRenderer());

        ColumnWidths.styleTable(table, true);

        setContent(table);
      }
      else
      {
        clear();
      }
    }
    catch (Throwable throwable)
    {
      showError(t, throwable);
    }
  }

  private static List findSubBodies(AmfMessage responseMessage, String target)
  {
    // The prefix includes the slash, so target "/1" matches "/1/onResult" but not "/10/onResult";
    // bodies with a null target are skipped.
    String prefix = target + "/";
    List respList = new ArrayList();

    List bodies = responseMessage.getBodies();
    for (int i = 0; i < bodies.size(); i++)
    {
      AmfBody body = (AmfBody) bodies.get(i);
      if (body.getTarget() != null && body.getTarget().startsWith(prefix))
      {
        respList.add(body);
      }
    }

    return respList;
  }

  private static void applyRemotingSummary(SummaryRow sw)
  {
    // Unwrapping applies only when the request data is an AMFArray holding exactly one
    // AMFTypedObject; any other shape or class name leaves the row unchanged.
    if (sw.getRequestData() instanceof AMFArray)
    {
      AMFArray arr = (AMFArray) sw.getRequestData();
      if (arr.size() == 1 && arr.get(0) instanceof AMFTypedObject)
      {
        AMFTypedObject typed = (AMFTypedObject) arr.get(0);
        if (typed.getClassDefinition().getClassName().equals("flex.messaging.messages.RemotingMessage"))
        {
          if (typed.get("source") != null && typed.get("operation") != null)
          {
            // The name becomes "source.operation", just the operation, or a fixed label, and the
            // request data is replaced by the message's body field.
            sw.setName(typed.get("source") + "." + typed.get("operation").toString());
          }
          else if (typed.get("operation") != null)
          {
            sw.setName(typed.get("operation").toString());
          }
          else
          {
            sw.setName("Remoting Message");
          }
          sw.setRequestData(typed.get("body"));
        }
        else if (typed.getClassDefinition().getClassName().equals("flex.messaging.messages.CommandMessage"))
        {
          if (typed.get("source") != null && typed.get("operation") != null)
          {
            // Same naming as for remoting messages, prefixed with "Command Message: ".
            sw.setName("Command Message: " + typed.get("source") + "." + typed.get("operation").toString());
          }
          else if (typed.get("operation") != null)
          {
            sw.setName("Command Message: " + typed.get("operation"));
          }
          else
          {
            sw.setName("Command Message");
          }
          sw.setRequestData(typed.get("body"));
        }
      }
    }
  }

  private void setSummary(SummaryRow sw)
  {
    // applyRemotingSummary handles the request side; this replaces the response data with its
    // unwrapped form.
    sw.setResponseData(unwrapValues(sw.getResponseData(), false));
  }

  private Object unwrapValues(Object obj, boolean inMixedArray)
  {
    // unwrap acknowledges by default
    if (obj instanceof AMFTypedObject)
    {
      AMFTypedObject amfTypedObject = (AMFTypedObject) obj;
      return unwrapAcknowledge(amfTypedObject);
    }

    // A mixed array is descended only at the top level. Its entries are replaced in place with
    // inMixedArray set, so a mixed array nested inside is returned untouched while typed objects
    // and ValueNodes are still unwrapped. For example, a multi-result array of ValueNodes wrapping
    // AcknowledgeMessages ends with each ValueNode wrapping the acknowledgement's body.
    if (!inMixedArray && obj instanceof AMFMixedArray)
    {
      AMFMixedArray mixedArray = (AMFMixedArray) obj;
      for (String key : (List<String>) mixedArray.getKeysInOrder())
      {
        mixedArray.put(key, unwrapValues(mixedArray.get(key), true));
      }
      return obj;
    }

    if (obj instanceof ValueNode)
    {
      ValueNode vn = (ValueNode) obj;
      vn.setWrapped(unwrapValues(vn.getWrapped(), inMixedArray));
      return obj;
    }

    return obj;
  }

  private static Object unwrapAcknowledge(AMFTypedObject typed)
  {
    // Only AcknowledgeMessage is replaced by its body field; any other typed object is returned as
    // is.
    if (typed.getClassDefinition().getClassName().equals("flex.messaging.messages.AcknowledgeMessage"))
    {
      return typed.get("body");
    }
    return typed;
  }
}
