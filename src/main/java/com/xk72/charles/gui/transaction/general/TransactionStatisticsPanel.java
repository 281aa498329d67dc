/*
 * Shows request counts, timing, sizes, compression and speeds for a selection of model nodes as a
 * two-column tree table. The constructor builds a fixed tree of labelled nodes once, and each call
 * to updateValues computes a fresh TransactionStatistics and writes formatted strings into those
 * same nodes before firing one tree change. The setters reach child rows by index, so they depend
 * on the exact order in which buildNodes and the create methods add children.
 */
package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.SizeFormatter;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.TreeTableColumns;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.lib.TransactionStatistics;
import com.xk72.charles.model.ModelNode;

import java.util.Date;

/**
 This panel implements a simple view that shows statistics for an array of selected nodes.
 */
public class TransactionStatisticsPanel extends GeneralViewBase {

  private static final String EMPTY_VALUE = "-";

  protected DefaultTreeTableNode root = new DefaultTreeTableNode();

  private TreeTableColumns treeModel = new TreeTableColumns(root);

  private DefaultTreeTableNode requestsNode;

  private DefaultTreeTableNode sizeNode;
  private DefaultTreeTableNode requestSizeNode;
  private DefaultTreeTableNode responseSizeNode;
  private DefaultTreeTableNode combinedSizeNode;
  private DefaultTreeTableNode compressionNode;

  private DefaultTreeTableNode timingNode;
  private DefaultTreeTableNode durationsNode;
  private DefaultTreeTableNode latencyNode;
  private DefaultTreeTableNode speedNode;
  private DefaultTreeTableNode responseSpeedNode;

  public TransactionStatisticsPanel() {
     super();

     treeModel.addColumn("Name");
     // The component type of a String array is String, so the Value column is declared as holding
     // strings, which is what every setter writes.
     treeModel.addColumn("Value", new String[0].getClass().getComponentType());

     buildNodes();
  }

  /**
   * Order matters here: the Timing node gets its four fixed rows from createTimingNode first, and
   * the four groups added at the end land at indexes 4 to 7, so setTimingValues, which only writes
   * indexes 0 to 3, never overwrites them.
   */
  protected void buildNodes() {
    requestsNode = createRequestsNode();
    root.add(requestsNode);

    timingNode = createTimingNode();
    root.add(timingNode);

    sizeNode = new DefaultTreeTableNode("Size");
    // Total groups have children Min, Mean, Max and Total at indexes 0 to 3, matching what
    // setTotalValues and setDurationValues write.
    requestSizeNode = createTotalGroup("Requests");
    responseSizeNode = createTotalGroup("Responses");
    combinedSizeNode = createTotalGroup("Combined");
    compressionNode = new DefaultTreeTableNode("Compression");
    sizeNode.add(requestSizeNode);
    sizeNode.add(responseSizeNode);
    sizeNode.add(combinedSizeNode);
    sizeNode.add(compressionNode);
    root.add(sizeNode);

    durationsNode = createTotalGroup("Durations");
    latencyNode = createTotalGroup("Latency");
    // Speed groups have only Min, Mean and Max, because setSizeSpeedValues writes indexes 0 to 2
    // and has no total row.
    speedNode = createStatGroup("Speed");
    responseSpeedNode = createStatGroup("Response Speed");
    timingNode.add(durationsNode);
    timingNode.add(latencyNode);
    timingNode.add(speedNode);
    timingNode.add(responseSpeedNode);
  }

  public final TreeTableModel getTreeTableModel() {
    return treeModel;
  }

  /**
   Updates the values of all the nodes in the table to reflect the computed statistics of the given array of nodes.
   */
  public void updateValues(ModelNode[] nodes) {
    // A null array gives empty statistics, which is how showEmpty clears every row through this
    // same path.
    TransactionStatistics stats = nodes != null ? new TransactionStatistics(nodes) : new TransactionStatistics();
    setRequestsValues(requestsNode, stats);
    setTimingValues(timingNode, stats);
    setTotalValues(requestSizeNode, stats.getRequestSize(), stats.getMinRequestSize(), stats.getMaxRequestSize(), stats.getRequestCount());
    // The response group row shows the full response size, while Mean and Total use the body size,
    // for example response size 1200 and body 1000 over 2 completed requests give a row of 1200, a
    // Mean of 500 and a Total of 1000.
    setTotalValues(responseSizeNode, stats.getResponseSize(), stats.getResponseBodySize(), stats.getMinResponseSize(), stats.getMaxResponseSize(), stats.getCompletedCount());
    setTotalValues(combinedSizeNode, stats.getRequestSize() + stats.getResponseSize(), stats.getRequestSize() + stats.getResponseBodySize(), stats.getMinCombinedSize(), stats.getMaxCombinedSize(), stats.getCompletedCount());
    setDurationRange(compressionNode, stats);
    setDurationValues(durationsNode, stats.getTotalDuration(), stats.getMinDuration(), stats.getMaxDuration(), stats.getCompletedCount());
    setDurationValues(latencyNode, stats.getTotalLatency(), stats.getMinLatency(), stats.getMaxLatency(), stats.getCompletedCount());
    setSizeSpeedValues(speedNode, stats.getRequestSize() + stats.getResponseSize(), stats.getMinSpeed(), stats.getMaxSpeed(), stats.getTotalDuration());
    setSizeSpeedValues(responseSpeedNode, stats.getResponseSize(), stats.getMinResponseSpeed(), stats.getMaxResponseSpeed(), stats.getTotalResponseDuration());
    // Values are changed in place on existing nodes, so this one event is what makes the table
    // repaint them.
    treeModel.fireTreeChanged();
  }

  public final void showEmpty() {
    updateValues((ModelNode[])null);
  }

  private static DefaultTreeTableNode createRequestsNode() {
    DefaultTreeTableNode root = new DefaultTreeTableNode("Requests");
    root.add(new DefaultTreeTableNode("Completed"));
    root.add(new DefaultTreeTableNode("Incomplete"));
    root.add(new DefaultTreeTableNode("Failed"));
    return root;
  }

  private static void setRequestsValues(DefaultTreeTableNode root, TransactionStatistics stats) {
    // The group row shows the overall request count, and its three children follow the order set
    // in createRequestsNode.
    root.setValue(new Integer(stats.getRequestCount()));
    ((DefaultTreeTableNode)root.getChildAt(0)).setValue(new Integer(stats.getCompletedCount()));
    ((DefaultTreeTableNode)root.getChildAt(1)).setValue(new Integer(stats.getIncompleteCount()));
    ((DefaultTreeTableNode)root.getChildAt(2)).setValue(new Integer(stats.getFailedCount()));
  }

  private static DefaultTreeTableNode createTimingNode() {
    DefaultTreeTableNode root = new DefaultTreeTableNode("Timing");
    root.add(new DefaultTreeTableNode("Start"));
    root.add(new DefaultTreeTableNode("End"));
    root.add(new DefaultTreeTableNode("Duration"));
    root.add(new DefaultTreeTableNode("Requests / Second"));
    return root;
  }

  private void setTimingValues(DefaultTreeTableNode root, TransactionStatistics stats) {
    long start = stats.getStartTime();
    // Long.MAX_VALUE is taken to mean no start time was recorded, and an end of zero or less to
    // mean no end time, so each shows the dash instead of a date.
    if (start < Long.MAX_VALUE) {
      ((DefaultTreeTableNode)root.getChildAt(0)).setValue(formatDate(new Date(start)));
    } else {
      ((DefaultTreeTableNode)root.getChildAt(0)).setValue(EMPTY_VALUE);
    }
    long end = stats.getEndTime();
    if (end > 0) {
      ((DefaultTreeTableNode)root.getChildAt(1)).setValue(formatDate(new Date(end)));
    } else {
      ((DefaultTreeTableNode)root.getChildAt(1)).setValue(EMPTY_VALUE);
    }

    // Duration and rate need both ends; since both go through java.util.Date they are
    // milliseconds, so a start of 1000 and an end of 3000 give a duration of 2000 and a rate of
    // completed requests over 2000.
    if (start < Long.MAX_VALUE && end > 0) {
      ((DefaultTreeTableNode)root.getChildAt(2)).setValue(SizeFormatter.formatDuration(end - start));
      ((DefaultTreeTableNode)root.getChildAt(3)).setValue(formatter.formatRate(stats.getCompletedCount(), end - start));
    } else {
      ((DefaultTreeTableNode)root.getChildAt(2)).setValue(EMPTY_VALUE);
      ((DefaultTreeTableNode)root.getChildAt(3)).setValue(EMPTY_VALUE);
    }
  }

  private DefaultTreeTableNode createTotalGroup(String name) {
    DefaultTreeTableNode sizeNode = createStatGroup(name);
    sizeNode.add(new DefaultTreeTableNode("Total"));
    return sizeNode;
  }

  private static DefaultTreeTableNode createStatGroup(String name) {
    DefaultTreeTableNode sizeNode = new DefaultTreeTableNode(name);
    sizeNode.add(new DefaultTreeTableNode("Min"));
    sizeNode.add(new DefaultTreeTableNode("Mean"));
    sizeNode.add(new DefaultTreeTableNode("Max"));
    return sizeNode;
  }

  /**
   * Used for request sizes, where the row value and the total for Mean are the same number.
   */
  private void setTotalValues(DefaultTreeTableNode node, long total, long min, long max, int count) {
    node.setValue(formatter.formatSize(total));
    // The group row keeps its total even with no requests, while a zero count puts the dash in
    // every child and so also keeps total / count from dividing by zero; Mean uses integer
    // division, so 1000 over 3 gives 333.
    if (count > 0) {
      ((DefaultTreeTableNode)node.getChildAt(0)).setValue(formatter.formatSize(min));
      ((DefaultTreeTableNode)node.getChildAt(1)).setValue(formatter.formatSize(total / count));
      ((DefaultTreeTableNode)node.getChildAt(2)).setValue(formatter.formatSize(max));
      ((DefaultTreeTableNode)node.getChildAt(3)).setValue(formatter.formatSize(total));
    } else {
      ((DefaultTreeTableNode)node.getChildAt(0)).setValue(EMPTY_VALUE);
      ((DefaultTreeTableNode)node.getChildAt(1)).setValue(EMPTY_VALUE);
      ((DefaultTreeTableNode)node.getChildAt(2)).setValue(EMPTY_VALUE);
      ((DefaultTreeTableNode)node.getChildAt(3)).setValue(EMPTY_VALUE);
    }
  }

  /**
   * The row shows value while Mean and Total use total, which lets a group show one size but
   * average another.
   */
  private void setTotalValues(DefaultTreeTableNode node, long value, long total, long min, long max, int count) {
    node.setValue(formatter.formatSize(value));
    if (count > 0) {
      ((DefaultTreeTableNode)node.getChildAt(0)).setValue(formatter.formatSize(min));
      ((DefaultTreeTableNode)node.getChildAt(1)).setValue(formatter.formatSize(total / count));
      ((DefaultTreeTableNode)node.getChildAt(2)).setValue(formatter.formatSize(max));
      ((DefaultTreeTableNode)node.getChildAt(3)).setValue(formatter.formatSize(total));
    } else {
      ((DefaultTreeTableNode)node.getChildAt(0)).setValue(EMPTY_VALUE);
      ((DefaultTreeTableNode)node.getChildAt(1)).setValue(EMPTY_VALUE);
      ((DefaultTreeTableNode)node.getChildAt(2)).setValue(EMPTY_VALUE);
      ((DefaultTreeTableNode)node.getChildAt(3)).setValue(EMPTY_VALUE);
    }
  }

  private static void setDurationValues(DefaultTreeTableNode node, long total, long min, long max, int count) {
    // Same layout as setTotalValues but formatted as durations, with the same zero-count rule for
    // the children.
    node.setValue(SizeFormatter.formatDuration(total));
    if (count > 0) {
      ((DefaultTreeTableNode)node.getChildAt(0)).setValue(SizeFormatter.formatDuration(min));
      ((DefaultTreeTableNode)node.getChildAt(1)).setValue(SizeFormatter.formatDuration(total / count));
      ((DefaultTreeTableNode)node.getChildAt(2)).setValue(SizeFormatter.formatDuration(max));
      ((DefaultTreeTableNode)node.getChildAt(3)).setValue(SizeFormatter.formatDuration(total));
    } else {
      ((DefaultTreeTableNode)node.getChildAt(0)).setValue(EMPTY_VALUE);
      ((DefaultTreeTableNode)node.getChildAt(1)).setValue(EMPTY_VALUE);
      ((DefaultTreeTableNode)node.getChildAt(2)).setValue(EMPTY_VALUE);
      ((DefaultTreeTableNode)node.getChildAt(3)).setValue(EMPTY_VALUE);
    }
  }

  private void setSizeSpeedValues(DefaultTreeTableNode node, long total, float min, float max, long duration) {
    // Float.MAX_VALUE is taken to mean no minimum speed was found, so the Min row shows the dash.
    if (min < Float.MAX_VALUE) {
      ((DefaultTreeTableNode)node.getChildAt(0)).setValue(formatter.formatSpeed(min));
    } else {
      ((DefaultTreeTableNode)node.getChildAt(0)).setValue(EMPTY_VALUE);
    }
    // The row and the Mean child both show total over duration; with no duration there is nothing
    // to divide by and both get the dash.
    if (duration > 0) {
      String value = formatter.formatRate(total, duration);
      node.setValue(value);
      ((DefaultTreeTableNode)node.getChildAt(1)).setValue(value);
    } else {
      node.setValue(EMPTY_VALUE);
      ((DefaultTreeTableNode)node.getChildAt(1)).setValue(EMPTY_VALUE);
    }
    // A maximum of zero or less means no speed was recorded, so Max shows the dash.
    if (max > 0) {
      ((DefaultTreeTableNode)node.getChildAt(2)).setValue(formatter.formatSpeed(max));
    } else {
      ((DefaultTreeTableNode)node.getChildAt(2)).setValue(EMPTY_VALUE);
    }
  }

  /**
   * Fills the Compression row by comparing the uncompressed request size with the request size,
   * and the uncompressed response size with the response body size, passing the transferred size
   * first and the uncompressed one second.
   */
  private void setDurationRange(DefaultTreeTableNode node, TransactionStatistics stats) {
    long firstMin = stats.getUncompressedRequestSize();
    long firstMax = stats.getUncompressedResponseSize();
    long secondMin = stats.getRequestSize();
    long secondMax = stats.getResponseBodySize();
    // If the request side differs its ratio is shown, followed by the response ratio after a slash
    // when that differs too; if only the response differs its ratio is shown alone; if neither
    // differs the row shows the dash.
    if (firstMin != secondMin) {
      StringBuffer value = new StringBuffer();
      value.append(formatCompression(secondMin, firstMin));
      if (firstMax != secondMax) {
        value.append(" / ");
        value.append(formatCompression(secondMax, firstMax));
      }
      node.setValue(value.toString());
    } else if (firstMax != secondMax) {
      node.setValue(formatCompression(secondMax, firstMax));
    } else {
      node.setValue("-");
    }
  }

}
