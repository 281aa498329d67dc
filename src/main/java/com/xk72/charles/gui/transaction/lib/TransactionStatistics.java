package com.xk72.charles.gui.transaction.lib;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.util.List;

/**
 * Counts, sizes, times and speeds over all the transactions under a set of nodes. Sizes include
 * headers unless named as body sizes; times are in milliseconds and speeds in bytes per second.
 * Durations, latencies and speeds come from the completed transactions only.
 */
public class TransactionStatistics
{
  /**
   * Compared with Transaction.getStatus(); any status other than these two counts as incomplete
   * unless an exception is set.
   */
  private static final int STATUS_COMPLETE = 80;
  private static final int STATUS_FAILED = 90;

  private int requestCount;
  private int completedCount;
  private int incompleteCount;
  private int failedCount;

  /**
   * Starts at the largest long so the first started transaction's time replaces it through
   * Math.min.
   */
  private long startTime = Long.MAX_VALUE;
  private long endTime;

  private Range requestSizes = new Range();
  private long uncompressedRequestSize;

  private Range responseSizes = new Range();
  private long responseBodySize;
  private long uncompressedResponseSize;

  private Range combinedSizes = new Range();
  private Range durations = new Range();
  private Range latencies = new Range();

  private long totalResponseDuration;
  /**
   * The minimum speeds start at the largest float for the same reason; the maximums start at zero.
   */
  private float minSpeed = Float.MAX_VALUE;
  private float maxSpeed;
  private float minResponseSpeed = Float.MAX_VALUE;
  private float maxResponseSpeed;

  /**
   * Statistics of nothing: every count and total is zero.
   */
  public TransactionStatistics()
  {
  }

  /**
   * Each transaction in the collector's list is added in turn.
   */
  public TransactionStatistics(ModelNode[] nodes)
  {
    TransactionCollector collector = new TransactionCollector();
    collector.addNodes(nodes);
    List transactions = collector.getTransactions();
    for (int i = 0; i < transactions.size(); i++)
    {
      add((Transaction) transactions.get(i));
    }
  }

  private void add(Transaction t)
  {
    requestCount++;
    // A start time of zero or less is taken as not started and does not pull the start earlier.
    if (t.getStartTime() > 0)
      startTime = Math.min(startTime, t.getStartTime());
    // The end time comes from every transaction, failed and incomplete ones included.
    endTime = Math.max(endTime, t.getEndTime());

    // Request sizes count every transaction; all response figures below count completed ones only.
    long request = t.getTotalRequestSize();
    requestSizes.add(request);
    uncompressedRequestSize += t.getTotalDecodedRequestSize();

    // An exception marks a transaction failed whatever its status, and this check comes first.
    // requestCount always equals completed plus incomplete plus failed.
    if (t.getStatus() == STATUS_FAILED || t.getException() != null)
    {
      failedCount++;
      return;
    }
    if (t.getStatus() != STATUS_COMPLETE)
    {
      incompleteCount++;
      return;
    }
    completedCount++;

    long response = t.getTotalResponseSize();
    responseSizes.add(response);
    responseBodySize += t.getResponseSize();
    uncompressedResponseSize += t.getDecodedResponseSize();
    combinedSizes.add(request + response);

    long duration = t.getEndTime() - t.getStartTime();
    durations.add(duration);

    // Without a response time the latency is the whole duration, so the response duration is zero
    // and no response speed is taken. Example: start 1000, response 1200, end 1500 gives duration
    // 500, latency 200, response duration 300.
    long latency = t.getResponseTime() > 0 ? t.getResponseTime() - t.getStartTime() : duration;
    latencies.add(latency);

    if (duration > 0)
    {
      // Bytes per second: 2000 bytes over 500 ms gives 4000. Zero durations give no speed.
      float speed = (request + response) * 1000f / duration;
      minSpeed = Math.min(minSpeed, speed);
      maxSpeed = Math.max(maxSpeed, speed);
    }
    long responseDuration = duration - latency;
    // Zero and negative response durations still go into the total; only the speeds skip them.
    totalResponseDuration += responseDuration;
    if (responseDuration > 0)
    {
      float speed = response * 1000f / responseDuration;
      minResponseSpeed = Math.min(minResponseSpeed, speed);
      maxResponseSpeed = Math.max(maxResponseSpeed, speed);
    }
  }

  public int getRequestCount()
  {
    return requestCount;
  }

  public int getCompletedCount()
  {
    return completedCount;
  }

  public int getIncompleteCount()
  {
    return incompleteCount;
  }

  public int getFailedCount()
  {
    return failedCount;
  }

  /**
   * Long.MAX_VALUE when no transaction has started.
   */
  public long getStartTime()
  {
    return startTime;
  }

  /**
   * Zero when no transaction has ended.
   */
  public long getEndTime()
  {
    return endTime;
  }

  public long getRequestSize()
  {
    return requestSizes.total;
  }

  public long getMinRequestSize()
  {
    return requestSizes.min;
  }

  public long getMaxRequestSize()
  {
    return requestSizes.max;
  }

  public long getUncompressedRequestSize()
  {
    return uncompressedRequestSize;
  }

  public long getResponseSize()
  {
    return responseSizes.total;
  }

  public long getResponseBodySize()
  {
    return responseBodySize;
  }

  public long getMinResponseSize()
  {
    return responseSizes.min;
  }

  public long getMaxResponseSize()
  {
    return responseSizes.max;
  }

  public long getUncompressedResponseSize()
  {
    return uncompressedResponseSize;
  }

  public long getMinCombinedSize()
  {
    return combinedSizes.min;
  }

  public long getMaxCombinedSize()
  {
    return combinedSizes.max;
  }

  public long getTotalDuration()
  {
    return durations.total;
  }

  public long getMinDuration()
  {
    return durations.min;
  }

  public long getMaxDuration()
  {
    return durations.max;
  }

  public long getTotalLatency()
  {
    return latencies.total;
  }

  public long getMinLatency()
  {
    return latencies.min;
  }

  public long getMaxLatency()
  {
    return latencies.max;
  }

  public long getTotalResponseDuration()
  {
    return totalResponseDuration;
  }

  /**
   * Float.MAX_VALUE when no speed was measured.
   */
  public float getMinSpeed()
  {
    return minSpeed;
  }

  public float getMaxSpeed()
  {
    return maxSpeed;
  }

  public float getMinResponseSpeed()
  {
    return minResponseSpeed;
  }

  public float getMaxResponseSpeed()
  {
    return maxResponseSpeed;
  }

  /**
   * The total, smallest and largest of the values added; the smallest is Long.MAX_VALUE until a
   * value is added.
   */
  private static final class Range
  {
    long total;
    long min = Long.MAX_VALUE;
    long max;

    /**
     * The maximum starts at zero, so it stays zero when nothing or only negative values are added.
     */
    void add(long value)
    {
      total += value;
      min = Math.min(min, value);
      max = Math.max(max, value);
    }
  }
}
