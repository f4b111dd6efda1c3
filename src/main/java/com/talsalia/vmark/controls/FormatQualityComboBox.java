/*
 * A combo box of image format and quality pairs, offering nine fixed options with JPEG at quality
 * 95 preselected. Callers read the chosen pair through getFormat() and getQuality().
 * setSelection() picks an existing pair or inserts a new option for it at the top.
 */
package com.talsalia.vmark.controls;

import javax.swing.JComboBox;

import com.talsalia.vmark.Notifier;
import com.talsalia.vmark.imaging.ImageFormat;

public class FormatQualityComboBox extends JComboBox<QualityOption> {
   public FormatQualityComboBox() {
      this.addItem(new QualityOption(ImageFormat.ORIGINAL, 95));
      this.addItem(new QualityOption(ImageFormat.JPEG, 100));
      this.addItem(new QualityOption(ImageFormat.JPEG, 95));
      this.addItem(new QualityOption(ImageFormat.JPEG, 75));
      this.addItem(new QualityOption(ImageFormat.JPEG, 50));
      this.addItem(new QualityOption(ImageFormat.PNG, 100));
      this.addItem(new QualityOption(ImageFormat.TIFF, 100));
      this.addItem(new QualityOption(ImageFormat.GIF, 100));
      this.addItem(new QualityOption(ImageFormat.BMP, 100));
      // Index 2 is the JPEG, quality 95 option, so that is the starting choice.
      this.setSelectedIndex(2);
      // A limit of 100 rows is well above the nine built-in options, so the popup shows them all
      // without scrolling.
      this.setMaximumRowCount(100);
   }

   public int getQuality() {
      // Both getters assume an item is selected, because reading a field through a null selection
      // throws NullPointerException.
      return ((QualityOption)this.getSelectedItem()).quality;
   }

   public ImageFormat getFormat() {
      return ((QualityOption)this.getSelectedItem()).format;
   }

   public void setSelection(final ImageFormat format, final int quality) {
      final int index = this.indexOfOption(format, quality);
      final Notifier[] items = UiConstants.getItems();
      if (index >= 0) {
         this.setSelectedIndex(index);
         if (items != null) {
            return;
         }
      }

      // A pair that is not listed, such as PNG at 80, is added as a new first option and selected,
      // so the list grows by one for each such call.
      this.insertItemAt(new QualityOption(format, quality), 0);
      this.setSelectedIndex(0);
   }

   /**
    * Linear search from index 0 that compares the format by reference and the quality exactly,
    * returning -1 when no option matches.
    */
   private int indexOfOption(final ImageFormat format, final int quality) {
      final int size = this.dataModel.getSize();
      int index = 0;
      final Notifier[] items = UiConstants.getItems();

      while(index < size) {
         final QualityOption option = this.dataModel.getElementAt(index);
         if (option.format == format && option.quality == quality) {
            return index;
         }

         ++index;
         if (items == null) {
            break;
         }
      }

      return -1;
   }
}
