/*
 * Returns max when value exceeds it, min when value is below it, and value otherwise.
 */
package com.talsalia.vmark.watermark.items;

@kotlin.Metadata(
   k = 2,
   mv = {1, 1, 9},
   bv = {1, 0, 2},
   d1 = "",
   d2 = {"minMax", "", "value", "min", "max", "core"}
)
public final class ClampKt {
   public static final int minMax(int value, int min, int max) {
      return value > max?max:(value < min?min:value);
   }
}
