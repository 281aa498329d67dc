package com.xk72.charles.lib;

/**
 * A list entry that can be switched off without being removed; disabled entries are skipped when
 * matching.
 */
public interface PatternHolder {
   /**
    * False makes matching skip this entry, but the entry stays listed.
    */
   boolean isEnabled();

   void setEnabled(boolean enabled);
}
