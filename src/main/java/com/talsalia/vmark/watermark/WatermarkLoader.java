/*
 * Saves and restores watermark items together with the manager's settings in one file, and fits
 * restored items to the first loaded image. Saving writes an item count, then each item through
 * Java serialization, then the settings state; loading reads the same parts in the same order from
 * the same stream. Importing parses a file's items to check it, then copies its raw bytes to the
 * default path. A static initializer builds the two-entry string table used for the default file
 * name and for a log message.
 */
package com.talsalia.vmark.watermark;

import com.talsalia.vmark.ErrorLogger;
import com.talsalia.vmark.util.IO;
import com.talsalia.vmark.imaging.GeometryUtils;
import com.talsalia.vmark.imaging.ImageFormat;
import com.talsalia.vmark.imaging.ImageInfo;
import com.talsalia.vmark.imaging.ImageLoader;
import com.talsalia.vmark.watermark.items.TextWatermarkItem;
import com.talsalia.vmark.watermark.items.WatermarkItem;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WatermarkLoader {
   private static final String[] decodedStrings;

   public static void loadWatermarks(WatermarkManager manager, Path path) {
      String[] table = WatermarkManager.getStringTable();
      if (Files.exists(path)) {
         try (FileInputStream fileIn = new FileInputStream(path.toString());
              BufferedInputStream in = new BufferedInputStream(fileIn)) {
            WatermarkItem[] items = readItems(in);
            // A null result (empty file or unreadable items) leaves the manager's items unchanged,
            // but the settings are still read below.
            if (items != null && manager.imagePaths.isEmpty()) {
               // no picture yet to fit the items to: they keep the layout they were saved with
               manager.setItems(items);
            } else if (items != null) {
               // Hidden items are dropped by fitItemsToImage, so after this branch the manager
               // holds only visible items.
               manager.setItems(fitItemsToImage(
                     ImageLoader.readPhotoInfo(manager.imagePaths.get(0)).derive(-1, manager.imagePaths.size()),
                     items));
            }

            // Must follow readItems on the same stream, because saveWatermarks writes the settings
            // right after the items.
            manager.settings.readState(in);
         } catch (Exception e) {
            // Failures here are only printed to standard error, unlike save and import, which use
            // ErrorLogger.
            e.printStackTrace();
         }
      }

   }

   public static void saveWatermarks(WatermarkManager manager, Path path) {
      String[] table = WatermarkManager.getStringTable();

      // An invalid format is replaced before writing, so the saved state always carries a valid
      // image format.
      if (!manager.settings.getImageFormat().isValid()) {
         manager.settings.setImageFormat(ImageFormat.ORIGINAL);
      }

      try {
         IO.ensureParentDirectories(path);
         try (FileOutputStream fileOut = new FileOutputStream(path.toString());
              BufferedOutputStream out = new BufferedOutputStream(fileOut)) {
            writeItems(out, manager.getItems());
            manager.settings.writeState(out);
         }
      } catch (Exception e) {
         // Saving is best effort; a failure is logged.
         ErrorLogger.log(e);
      }

   }

   public static void writeItems(OutputStream stream, List<WatermarkItem> items) throws IOException {
      // The wrapper is flushed but not closed, so the caller's stream stays open for the settings
      // written after it.
      ObjectOutputStream out = new ObjectOutputStream(stream);
      // The count comes first so readItems can size its array before reading any object.
      out.writeInt(items.size());
      String[] table = WatermarkManager.getStringTable();
      Iterator<WatermarkItem> iterator = items.iterator();

      while(iterator.hasNext()) {
         WatermarkItem item = iterator.next();
         out.writeObject(item);
         if (table == null) {
            return;
         }

         if (table == null) {
            break;
         }
      }

      // Pushes any buffered object data to the underlying stream before the settings are appended.
      out.flush();
   }

   public static WatermarkItem[] readItems(InputStream stream) throws IOException {
      String[] table = WatermarkManager.getStringTable();
      // An empty file reads as no items (null) instead of failing on the stream header.
      if (stream.available() == 0) {
         return null;
      }

      // The constructor and readInt sit outside the try, so a bad header or truncated count throws
      // IOException to the caller instead of returning null.
      ObjectInputStream in = new ClassFilteringInputStream(stream);
      int count = in.readInt();
      // A negative count is rejected as corrupt data; a count of zero yields an empty array.
      if (count < 0) {
         return null;
      }

      try {
         WatermarkItem[] items = new WatermarkItem[count];
         int index = 0;

         while(index < count) {
            if (table == null) {
               return items;
            }

            items[index] = (WatermarkItem)in.readObject();
            ++index;
            if (table == null) {
               break;
            }
         }

         return items;
      } catch (Exception e) {
         // Errors while reading objects, such as an unknown class or a failed cast, are logged and
         // reported as null.
         ErrorLogger.log(e);
         return null;
      }
   }

   public static boolean importFile(String path) {
      String[] table = WatermarkManager.getStringTable();

      try {
         Path target = getDefaultPath();
         // The target's parent directory is created even if the source later turns out to be
         // unreadable.
         IO.ensureParentDirectories(target);
         WatermarkItem[] items;
         try (FileInputStream fileIn = new FileInputStream(path);
              BufferedInputStream in = new BufferedInputStream(fileIn)) {
            items = readItems(in);
         }

         // Only files whose items parse are accepted; nothing is copied otherwise.
         if (items == null) {
            return false;
         }

         // The whole source is copied byte for byte in 256-byte chunks, so the settings stored
         // after the items are imported too.
         try (FileOutputStream out = new FileOutputStream(target.toString());
              FileInputStream source = new FileInputStream(path)) {
            byte[] buffer = new byte[256];

            int read;
            while((read = source.read(buffer)) != -1) {
               out.write(buffer, 0, read);
               if (table == null) {
                  break;
               }
            }
         }

         return true;
      } catch (Exception e) {
         ErrorLogger.log(e);
         return false;
      }
   }

   public static Path getDefaultPath() {
      // Uses the second entry of the string table as the file name inside the data directory.
      return IO.getDataDirectory().resolve(decodedStrings[1]);
   }

   public static WatermarkItem[] fitItemsToImage(ImageInfo image, WatermarkItem... items) {
      String[] table = WatermarkManager.getStringTable();
      // A null array returns null; an empty array gives an empty result.
      if (items == null) {
         return null;
      } else {
         Vector<WatermarkItem> fitted = new Vector<>();
         WatermarkItem[] source = items;
         int count = items.length;
         int index = 0;

         while(index < count) {
            if (table == null) {
               return source;
            }

            WatermarkItem item = source[index];
            // Hidden items are skipped entirely and left out of the returned array; visible items
            // are changed in place and returned as the same objects.
            if (!item.isHidden() || table == null) {
               if (item instanceof ImageCallback) {
                  ((ImageCallback)item).accept(image);
               }

               if (item instanceof TextWatermarkItem) {
                  ((TextWatermarkItem)item).resetFont();
               }

               // All size checks below measure against the image's pixel dimensions.
               Dimension size = new Dimension(image.getWidth(), image.getHeight());
               Rectangle2D.Double bounds = item.getBounds(size);
               double scale;
               Point2D.Double origin;
               if (item.isAutoScaled()) {
                  AffineTransform transform = item.getTransform(size, true);
                  scale = GeometryUtils.scaleFactor(transform);
                  // Raises the scale so neither side falls below MIN_VISIBLE_SIZE. Example: bounds
                  // 40 by 20 with factor 0.1 give sides 4 and 2; the width check sets
                  // MIN_VISIBLE_SIZE/40, and the height check then sets the larger
                  // MIN_VISIBLE_SIZE/20, so both sides reach at least the minimum.
                  if (scale * bounds.width < WatermarkItem.MIN_VISIBLE_SIZE) {
                     scale = WatermarkItem.MIN_VISIBLE_SIZE / bounds.width;
                  }

                  if (scale * bounds.height < WatermarkItem.MIN_VISIBLE_SIZE) {
                     scale = WatermarkItem.MIN_VISIBLE_SIZE / bounds.height;
                  }

                  // The factor multiplies the item's current scale rather than replacing it.
                  item.setScale(item.getScale() * scale);
                  origin = GeometryUtils.originOf(bounds);
                  transform.transform(origin, origin);
                  // With a NaN origin the item is logged and not moved, keeping its old position.
                  if (Double.isNaN(origin.x) || Double.isNaN(origin.y)) {
                     ErrorLogger.log(decodedStrings[0] + bounds);
                     if (table == null) {
                        item.moveTo(size, origin);
                        bounds = item.getBounds(size);
                     }
                  } else {
                     item.moveTo(size, origin);
                     bounds = item.getBounds(size);
                  }
               }

               // Only positive rotations widen the bounds to the rotated box.
               if (item.getRotationDegrees() > 0) {
                  bounds = GeometryUtils.rotatedBounds(bounds, item.getRotation());
               }

               // Items at least 20% larger than the image are fitted to it. Example: on a
               // 1000-pixel-wide image, a width of 1200 triggers fitting, 1199 does not.
               if (bounds.width >= image.getWidth() * 1.2 || bounds.height >= image.getHeight() * 1.2) {
                  item.fitTo(image.getWidth(), image.getHeight());
                  bounds = item.getBounds(size);
               }

               // Pull items that ended up (almost) outside the image back into view.
               if (bounds.getMaxX() < WatermarkItem.MIN_VISIBLE_SIZE || bounds.getMaxY() < WatermarkItem.MIN_VISIBLE_SIZE || bounds.getMinX() > image.getWidth() - WatermarkItem.MIN_VISIBLE_SIZE || bounds.getMinY() > image.getHeight() - WatermarkItem.MIN_VISIBLE_SIZE) {
                  origin = GeometryUtils.originOf(bounds);
                  if (origin.x < 0.0D) {
                     origin.x = 0.0D;
                  }

                  if (origin.y < 0.0D) {
                     origin.y = 0.0D;
                  }

                  // Shifts the origin back by the overflow. Example: maxX 990 on an 800-pixel-wide
                  // image moves the origin 190 to the left.
                  if (bounds.getMaxX() > image.getWidth()) {
                     origin.x -= bounds.getMaxX() - image.getWidth();
                  }

                  if (bounds.getMaxY() > image.getHeight()) {
                     origin.y -= bounds.getMaxY() - image.getHeight();
                  }

                  item.moveTo(size, origin);
                  item.keepInside(size);
               }

               // Runs for every kept item, whether or not it was moved, so its layout matches the
               // final size.
               item.updateLayout(size);
               fitted.add(item);
            }

            ++index;
            if (table == null) {
               break;
            }
         }

         return fitted.toArray(new WatermarkItem[fitted.size()]);
      }
   }

   // Decodes the packed string table; each segment is XOR-ed with a rotating key.
   static {
      // Sized for exactly two strings; entry 0 is the log prefix and entry 1 the default file
      // name.
      String[] decoded = new String[2];
      int count = 0;
      String packed = "\207%\334x\037[)\356\"\336|\036\022=\2418\303m\032]#\364k\024\252.\314x\006^9\343?\317t\003^,\272.\204o\036F";
      int packedLength = packed.length();
      // Length of the first segment, which has no length character of its own; each later
      // segment's length is the character just before it.
      char segmentLength = '\u0017';
      int offset = -1;

      while(true) {
         // Starting at -1 lets this increment land on 0 for the first segment and step past each
         // length character for later ones.
         ++offset;
         char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
         int index = 0;

         do {
            int key;
            switch (index % 7) {
               case 0:
                  key = 232;
                  break;
               case 1:
                  key = 109;
                  break;
               case 2:
                  key = 140;
                  break;
               case 3:
                  key = 63;
                  break;
               case 4:
                  key = 85;
                  break;
               case 5:
                  key = 20;
                  break;
               default:
                  key = 107;
                  break;
            }

            // The key for each character is 38 XOR one of seven constants, picked by the
            // character's index within its segment modulo 7.
            chars[index] = (char)(chars[index] ^ (38 ^ key));
            ++index;
         } while(index < chars.length);

         decoded[count++] = (new String(chars)).intern();
         // After a segment, the next character gives the next segment's length; reaching the end
         // of the packed text stops the loop.
         if ((offset += segmentLength) < packedLength) {
            segmentLength = packed.charAt(offset);
         } else {
            break;
         }
      }

      decodedStrings = decoded;
   }
}
