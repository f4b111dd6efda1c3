/*
 * Swing slider look with a rounded track and an oval thumb, highlighted while the pointer is over
 * them or a drag is under way. The constructor reaches BasicSliderUI's private drag flag by
 * reflection. The created track listener reports pointer positions to updateHover, which sets
 * thumbHover and trackHover and repaints, and the paint methods pick colors from those flags and
 * from the UiSettings style values.
 */
package com.talsalia.vmark;

import com.talsalia.vmark.imaging.BufferedImages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.lang.reflect.Field;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Slider UI with a rounded track, an oval thumb and hover highlighting.
 * The slider value is painted on the track when the matching client property
 * is set on the slider.
 */
public class WatermarkSliderUI extends BasicSliderUI {

  /**
   * Field name, UI default keys and client property keys used by this UI.
   */
  private static final String[] lookupNames;
  protected boolean thumbHover, trackHover;
  private Field draggingField;
  private Color thumbColor;
  private Dimension thumbSizeOverride;

  // Decodes the packed key table; two blocks, each with its own key.
  static {
    // The first block is one 16-char string; the second block is then decoded with its own key,
    // starting from a 10-char chunk.
    String[] decoded = new String[5];
    int count = 0;
    String data = "\363\201\313l\225\315\255\324\205\327e\222\354\352\332\210";
    int dataLength = data.length();
    int chunkLength = 16;
    int position = -1;
    int key = 221;
    boolean secondBlock = false;
    while (true) {
      char[] chars = data.substring(++position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask = switch (index % 7) {
          case 0 -> 125;
          case 1 -> 48;
          case 2 -> 127;
          case 3 -> 213;
          case 4 -> 45;
          case 5 -> 98;
          default -> 94;
        };
        // Each char is XORed with the block key combined with a mask that repeats every seven
        // positions.
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < dataLength) {
        chunkLength = data.charAt(position);
      } else if (!secondBlock) {
        secondBlock = true;
        data = "\342\265\315Q\272\363\317\342\250\356\022\330\252\340G\276\346\206\375\247\345V\276\322\307\371\253\350W\021\330\252\340G\276\346\206\373\247\340M\257\302\311\347\263\354\024\330\252\340G\276\346\206\377\256\374N\271\306\307\347\252\346U\276\346";
        dataLength = data.length();
        chunkLength = 10;
        position = -1;
        key = 246;
      } else {
        break;
      }
    }
    lookupNames = decoded;
  }

  /**
   * {@link ComponentUI} factory.
   */
  public static ComponentUI createUI(JComponent c) {
    return new WatermarkSliderUI((JSlider) c);
  }

  /**
   * Bind {@code slider}.
   */
  public WatermarkSliderUI(JSlider slider) {
    super(slider);
    try {
      // If the field is absent, the stack trace is printed and draggingField stays null.
      draggingField = BasicSliderUI.class.getDeclaredField(lookupNames[1]);
      draggingField.setAccessible(true);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    }
    // A null result makes getThumbSize fall back to the superclass size.
    thumbSizeOverride = UIManager.getDimension(lookupNames[0]);
  }

  @Override
  public void installUI(JComponent c) {
    super.installUI(c);
    thumbColor = UIManager.getColor(lookupNames[4]);
    // Non-opaque, so update() does not fill the background behind the rounded track corners.
    c.setOpaque(false);
  }

  @Override
  protected boolean isDragging() {
    try {
      return draggingField.getBoolean(this);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    return false;
  }

  protected void updateHover(boolean thumb, boolean track) {
    // The check runs before dragging is folded in, so a call matching the stored flags returns
    // without a repaint.
    if (thumbHover == thumb &&
        trackHover == track) {
      return;
    }
    // While dragging, both flags are forced true, so the highlight stays when the pointer leaves
    // the thumb or the slider.
    boolean dragging = isDragging();
    thumb |= dragging;
    track |= dragging;
    thumbHover = thumb;
    trackHover = track;
    slider.repaint();
  }

  /**
   * Current thumb bounds, for the track listener.
   */
  Rectangle getThumbRect() {
    return thumbRect;
  }

  @Override
  protected Dimension getThumbSize() {
    return (thumbSizeOverride != null) ?
        thumbSizeOverride : super.getThumbSize();
  }

  @Override
  public void paint(Graphics g, JComponent c) {
    ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // Antialiasing is set first so the rounded shapes drawn by paintTrack and paintThumb are
    // smoothed.
    super.paint(g, c);
  }

  /**
   * Paint track.
   */
  @Override
  public void paintTrack(Graphics g) {
    boolean styleFlag = UiSettings.trackStyle() != 0;
    Graphics2D g2d = (Graphics2D) g;
    Rectangle trackBounds = trackRect;
    g2d.setStroke(BufferedImages.STROKE);
    boolean showValue = slider.getClientProperty(lookupNames[3]) != null;
    int round;
    if (slider.getOrientation() == JSlider.HORIZONTAL) {
      // An arc equal to the track height gives fully round ends, and the shapes reach trackBuffer
      // past each side.
      round = trackBounds.height;
      if (trackHover) {
        g2d.setColor(getShadowColor());
        g2d.fillRoundRect(trackBounds.x - trackBuffer, trackBounds.y,
            trackBounds.width + (trackBuffer * 2), trackBounds.height + 1, round,
            round);
      }
      // In the default style, the hover fill replaces the outlined background; the alternate style
      // draws the outline over it.
      if (!trackHover || styleFlag) {
        g2d.setColor(slider.getBackground());
        g2d.fillRoundRect(trackBounds.x - trackBuffer, trackBounds.y,
            (trackBounds.width + (trackBuffer * 2) - 1),
            trackBounds.height, round, round);
        g2d.setColor(getShadowColor());
        g2d.drawRoundRect(trackBounds.x - trackBuffer, trackBounds.y,
            (trackBounds.width + (trackBuffer * 2) - 1),
            trackBounds.height, round, round);
      }
      if (showValue) {
        // The text property is a format pattern for the value, but the alternate style shows just
        // the number.
        String message = (String) slider.getClientProperty(lookupNames[2]);
        if (message != null) {
          message = String.format(message, slider.getValue());
          if (styleFlag) {
            message = String.valueOf(slider.getValue());
          }
        } else {
          message = String.valueOf(slider.getValue());
        }
        g.setFont(g.getFont().deriveFont(Font.BOLD));
        Dimension size = BufferedImages.measureText(g, message);
        int ty = (slider.getHeight() - size.height) / 2;
        int margin = (round / 2);
        int tx;
        // The text goes on the side away from the thumb: with width 200 and thumb width 20 the
        // threshold is 90, so a thumb at x 120 puts the text at the left margin.
        if (thumbRect.getX() >= (slider.getWidth() / 2) - (thumbRect.getWidth() / 2.0)) {
          tx = margin;
          if (styleFlag) {
            tx = slider.getWidth() - margin - size.width;
          }
        } else {
          tx = slider.getWidth() - margin - size.width;
        }
        g.setColor(getHighlightColor());
        BufferedImages.drawText(g, tx, ty, message);
      }
      // The alternate style continues into the vertical-shaped drawing below, even for a
      // horizontal slider.
      if (!styleFlag) {
        return;
      }
    }
    // Vertical shapes use the width as the arc and reach trackBuffer above and below; on hover,
    // the default style stops after the shadow fill.
    round = trackBounds.width;
    if (trackHover) {
      g2d.setColor(getShadowColor());
      g2d.fillRoundRect(trackBounds.x, trackBounds.y - trackBuffer,
          trackBounds.width + 1, trackBounds.height + (2 * trackBuffer), round,
          round);
      if (!styleFlag) {
        return;
      }
    }
    g2d.setColor(slider.getBackground());
    g2d.fillRoundRect(trackBounds.x, trackBounds.y - trackBuffer,
        trackBounds.width,
        trackBounds.height + (2 * trackBuffer) - 1, round,
        round);
    g2d.setColor(getShadowColor());
    g2d.drawRoundRect(trackBounds.x, trackBounds.y - trackBuffer,
        trackBounds.width,
        trackBounds.height + (2 * trackBuffer) - 1, round,
        round);
  }

  @Override
  public void paintThumb(Graphics g) {
    Rectangle knobBounds = thumbRect;
    boolean styleFlag = UiSettings.thumbStyle() != 0;
    // The oval is inset two scaled pixels per side: a 16 by 16 thumb at scale 1 gives a 12 by 12
    // oval at (2, 2).
    int w = knobBounds.width - UiScale.scale(4);
    int h = knobBounds.height - UiScale.scale(4);
    // Every exit translates back, so later painting is not offset.
    g.translate(knobBounds.x, knobBounds.y);
    if (slider.isEnabled()) {
      if (thumbHover) {
        g.setColor(thumbColor);
        if (styleFlag) {
          g.fillOval(UiScale.scale(2), UiScale.scale(2), w, h);
          g.translate(-knobBounds.x, -knobBounds.y);
          return;
        }
      }
      g.setColor(slider.getForeground());
      // In the default thumb style, the color always ends as the darker background, so hover
      // changes only the alternate style.
      if (!styleFlag) {
        g.setColor(slider.getBackground().darker());
      }
    } else {
      g.setColor(slider.getBackground().darker());
    }
    g.fillOval(UiScale.scale(2), UiScale.scale(2), w, h);
    g.translate(-knobBounds.x, -knobBounds.y);
  }

  @Override
  protected TrackListener createTrackListener(JSlider s) {
    return new SliderTrackListener(this, s);
  }
}
