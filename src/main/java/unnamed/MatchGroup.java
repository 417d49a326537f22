/*
 * Immutable pair of a matched string and its index range. Equality, hashing and text all use both
 * fields, so two groups are equal only when both the text and the range match.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

public final class MatchGroup {
   public final String value;

   public final IntRange range;

   public MatchGroup(String value, IntRange range) {
      super();
      this.value = value;
      this.range = range;
   }

   public final String getValue() {
      return this.value;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof MatchGroup)) {
         return false;
      } else {
         MatchGroup group = (MatchGroup) other;
         if (!Intrinsics.areEqual(this.value, group.value)) {
            return false;
         } else {
            if (!Intrinsics.areEqual(this.range, group.range)) {
               return false;
            }

            return true;
         }
      }
   }

   @Override
   public int hashCode() {
      // Combines both hashes with multiplier 31; value must be non-null here or this throws,
      // although equals accepts nulls through Intrinsics.areEqual.
      return this.value.hashCode() * 31 + this.range.hashCode();
   }

   @Override
   public String toString() {
      return "MatchGroup(value=" + this.value + ", range=" + this.range + ')';
   }
}
