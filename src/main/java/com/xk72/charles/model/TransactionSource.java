/*
 * Gives access to a single Transaction through getSource.
 */
package com.xk72.charles.model;

public interface TransactionSource
{
  Transaction getSource();
}
