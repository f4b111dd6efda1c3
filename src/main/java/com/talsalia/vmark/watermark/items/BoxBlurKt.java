/*
 * Applies a separable box blur to a w by h image stored row by row in a short array: a horizontal
 * running-sum pass, then a vertical one, each averaging a window of 2r+1 samples. boxBlur copies
 * scl into tcl, blurs rows from tcl back into scl, then blurs columns from scl into tcl. The
 * result therefore ends in tcl, and scl is overwritten with the row-blurred intermediate. Both
 * arrays must hold at least w*h values.
 */
package com.talsalia.vmark.watermark.items;

import org.jetbrains.annotations.NotNull;

@kotlin.Metadata(
   k = 2,
   mv = {1, 1, 9},
   bv = {1, 0, 2},
   d1 = "",
   d2 = {"boxBlur", "", "scl", "", "tcl", "w", "", "h", "r", "boxBlurH", "boxBlurV", "core"}
)
public final class BoxBlurKt {
   // horizontal pass: each row of the w x h image is averaged over a window of radius r
   private static final void boxBlurH(short[] scl, short[] tcl, int w, int h, int r) {
      // Each output is the window sum divided by 2r+1. The running sum val adds the entering
      // sample and drops the leaving one, so each pixel costs constant work. This integer division
      // truncates, while the vertical pass rounds.
      int div = r + r + 1;

      for (int i = 0; i < h; i++) {
         int ti = i * w;
         int li = ti;
         int ri = ti + r;
         // Samples beyond the row ends count as the first (fv) or last (lv) value. For r=1, val
         // starts at 2*fv+scl[ti], which is 3*fv, and the first output is (2*fv+scl[ti+1])/3.
         short fv = scl[ti];
         short lv = scl[ti + w - 1];
         int val = (r + 1) * fv;

         for (int j = 0; j < r; j++) {
            val += scl[ti + j];
         }

         // Left edge: the sample leaving the window is the repeated fv. ri reaches ti+2r here, so
         // rows must be wider than 2r.
         for (int j = 0; j <= r; j++) {
            val += scl[ri++] - fv;
            tcl[ti++] = (short) (val / div);
         }

         for (int j = r + 1; j < w - r; j++) {
            val += scl[ri++] - scl[li++];
            tcl[ti++] = (short) (val / div);
         }

         // Right edge: the repeated lv enters in place of samples past the row end.
         for (int j = w - r; j < w; j++) {
            val += lv - scl[li++];
            tcl[ti++] = (short) (val / div);
         }
      }
   }

   // vertical pass: each column of the w x h image is averaged over a window of radius r
   private static final void boxBlurV(short[] scl, short[] tcl, int w, int h, int r) {
      // Multiplying by the reciprocal and rounding gives nearest-integer averages, unlike the
      // truncation in boxBlurH.
      double iarr = 1.0 / (r + r + 1);

      for (int i = 0; i < w; i++) {
         int ti = i;
         int li = ti;
         int ri = ti + r * w;
         short fv = scl[ti];
         short lv = scl[ti + w * (h - 1)];
         int val = (r + 1) * fv;

         for (int j = 0; j < r; j++) {
            val += scl[ti + j * w];
         }

         for (int j = 0; j <= r; j++) {
            val += scl[ri] - fv;
            tcl[ti] = (short) (int) Math.round(val * iarr);
            ri += w;
            ti += w;
         }

         for (int j = r + 1; j < h - r; j++) {
            val += scl[ri] - scl[li];
            tcl[ti] = (short) (int) Math.round(val * iarr);
            li += w;
            ri += w;
            ti += w;
         }

         for (int j = h - r; j < h; j++) {
            val += lv - scl[li];
            tcl[ti] = (short) (int) Math.round(val * iarr);
            li += w;
            ti += w;
         }
      }
   }

   private static final void boxBlurCore(short[] scl, short[] tcl, int w, int h, int r) {
      for (int i = 0; i < scl.length; ++i) {
         tcl[i] = scl[i];
      }

      boxBlurH(tcl, scl, w, h, r);
      boxBlurV(scl, tcl, w, h, r);
   }

   public static final void boxBlur(@NotNull short[] scl, @NotNull short[] tcl, int w, int h, int r) {
      boxBlurCore(scl, tcl, w, h, r);
   }
}
