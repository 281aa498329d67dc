/*
 * Exposes a start time and an end time as long values.
 */
package com.xk72.charles.model;

public interface Timed
{
  long getStartTime();

  long getEndTime();
}
