package com.xk72.charles.lib;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * An ArrayList kept in the order of a comparator by adding and removing through addSorted and
 * removeSorted.
 */
public class SortedArrayList extends ArrayList {
   private static final long serialVersionUID = -2207338741012598563L;
   private Comparator comparator;

   public SortedArrayList(Comparator comparator) {
      this.comparator = comparator;
   }

   /**
    * Inserts after any elements that compare equal, so equal elements keep their arrival order.
    * Returns the index the element went to.
    */
   public int addSorted(Object o) {
      int low = 0;
      int high = size();
      while ( low < high ) {
         int mid = (low + high) >>> 1;
         // Using '<= 0' steps past elements that compare equal, so the new one lands after them.
         // '< 0' would put it before them.
         if ( comparator.compare(get(mid), o) <= 0 )
            low = mid + 1;
         else
            high = mid;
      }
      add(low, o);
      return low;
   }

   /**
    * Removes the element and returns the index it had, or -1 when it is not in the list. The
    * element is looked for among those that compare equal to it first, then in the whole list, in
    * case its sort key changed after it was added.
    */
   public int removeSorted(Object o) {
      int low = 0;
      int high = size();
      while ( low < high ) {
         int mid = (low + high) >>> 1;
         // Using '< 0' stops at the first element equal to o, so the scan below sees every equal
         // element.
         if ( comparator.compare(get(mid), o) < 0 )
            low = mid + 1;
         else
            high = mid;
      }
      for ( int i = low; i < size() && comparator.compare(get(i), o) == 0; i++ ) {
         // This compares identity, not equals: among elements that sort the same, only o itself is
         // removed.
         if ( get(i) == o ) {
            remove(i);
            return i;
         }
      }
      // indexOf uses equals, so this fallback may remove an element equal to o rather than o
      // itself.
      int i = indexOf(o);
      if ( i != -1 )
         remove(i);
      return i;
   }
}
