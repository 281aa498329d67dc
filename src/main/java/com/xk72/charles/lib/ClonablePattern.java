/*
 * Pairs a pattern holder with Cloneable, requiring a clone that returns this interface type.
 */
package com.xk72.charles.lib;

public interface ClonablePattern extends PatternHolder, Cloneable {
   String getPattern();
   ClonablePattern clone();
}
