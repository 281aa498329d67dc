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
  private static final int STATUS_COMPLETE = 80;
  private static final int STATUS_FAILED = 90;

  private int requestCount;
  private int completedCount;
  private int incompleteCount;
  private int failedCount;

  private long startTime = Long.MAX_VALUE;
  private long endTime;

  private long requestSize;
  private long minRequestSize = Long.MAX_VALUE;
  private long maxRequestSize;
  private long uncompressedRequestSize;

  private long responseSize;
  private long responseBodySize;
  private long minResponseSize = Long.MAX_VALUE;
  private long maxResponseSize;
  private long uncompressedResponseSize;

  private long minCombinedSize = Long.MAX_VALUE;
  private long maxCombinedSize;

  private long totalDuration;
  private long minDuration = Long.MAX_VALUE;
  private long maxDuration;

  private long totalLatency;
  private long minLatency = Long.MAX_VALUE;
  private long maxLatency;

  private long totalResponseDuration;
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
    if (t.getStartTime() > 0)
      startTime = Math.min(startTime, t.getStartTime());
    endTime = Math.max(endTime, t.getEndTime());

    long request = t.getTotalRequestSize();
    requestSize += request;
    minRequestSize = Math.min(minRequestSize, request);
    maxRequestSize = Math.max(maxRequestSize, request);
    uncompressedRequestSize += t.getTotalDecodedRequestSize();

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
    responseSize += response;
    responseBodySize += t.getResponseSize();
    uncompressedResponseSize += t.getDecodedResponseSize();
    minResponseSize = Math.min(minResponseSize, response);
    maxResponseSize = Math.max(maxResponseSize, response);
    minCombinedSize = Math.min(minCombinedSize, request + response);
    maxCombinedSize = Math.max(maxCombinedSize, request + response);

    long duration = t.getEndTime() - t.getStartTime();
    totalDuration += duration;
    minDuration = Math.min(minDuration, duration);
    maxDuration = Math.max(maxDuration, duration);

    long latency = t.getResponseTime() > 0 ? t.getResponseTime() - t.getStartTime() : duration;
    totalLatency += latency;
    minLatency = Math.min(minLatency, latency);
    maxLatency = Math.max(maxLatency, latency);

    if (duration > 0)
    {
      float speed = (request + response) * 1000f / duration;
      minSpeed = Math.min(minSpeed, speed);
      maxSpeed = Math.max(maxSpeed, speed);
    }
    long responseDuration = duration - latency;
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
    return requestSize;
  }

  public long getMinRequestSize()
  {
    return minRequestSize;
  }

  public long getMaxRequestSize()
  {
    return maxRequestSize;
  }

  public long getUncompressedRequestSize()
  {
    return uncompressedRequestSize;
  }

  public long getResponseSize()
  {
    return responseSize;
  }

  public long getResponseBodySize()
  {
    return responseBodySize;
  }

  public long getMinResponseSize()
  {
    return minResponseSize;
  }

  public long getMaxResponseSize()
  {
    return maxResponseSize;
  }

  public long getUncompressedResponseSize()
  {
    return uncompressedResponseSize;
  }

  public long getMinCombinedSize()
  {
    return minCombinedSize;
  }

  public long getMaxCombinedSize()
  {
    return maxCombinedSize;
  }

  public long getTotalDuration()
  {
    return totalDuration;
  }

  public long getMinDuration()
  {
    return minDuration;
  }

  public long getMaxDuration()
  {
    return maxDuration;
  }

  public long getTotalLatency()
  {
    return totalLatency;
  }

  public long getMinLatency()
  {
    return minLatency;
  }

  public long getMaxLatency()
  {
    return maxLatency;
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
}
