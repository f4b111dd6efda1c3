/*
 * Paints the panel's normal background, then a divider one scaled pixel tall across its top edge,
 * in a tint colour worked out on the first paint and reused on every later paint.
 */
package com.talsalia.vmark;

import com.talsalia.vmark.imaging.BufferedImages;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Panel holding the license buttons; paints a thin divider line along its
 * top edge.
 */
class HeaderPanel extends JPanel {
  /**
   * Stays null until the first paint fills it and is never recomputed, so later changes to the
   * look-and-feel colour or the trial state do not reach it.
   */
  Color tintColor;
  final MainFrame owner;

  HeaderPanel(MainFrame owner) {
    this.owner = owner;
  }

  @Override
  protected void paintComponent(Graphics graphics) {
    boolean isTrial = Settings.isTrial(); 
    super.paintComponent(graphics);

    BufferedImages.prepareGraphics((Graphics2D)graphics, this);

    if (tintColor == null) {
      tintColor = UIManager.getColor(HeaderPanel.uiColorKey);
      if (tintColor != null) {
        // Darkens each channel to 90 percent and truncates, so a red of 200 becomes 180.
        tintColor = new Color(Math.max((int)(tintColor.getRed() * .9), 0),
                              Math.max((int)(tintColor.getGreen() * .9), 0),
                              Math.max((int)(tintColor.getBlue() * .9), 0));
        // Outside trial mode the darkened colour is replaced by light gray, so only the trial
        // state keeps the darkened look-and-feel colour.
        if(!isTrial){
          tintColor = Color.lightGray;
        }
      }
      else {
        tintColor = Color.lightGray;
      }
    }
    graphics.setColor(tintColor);
    int divider = UiScale.scale(1);
    graphics.fillRect(0, 0, getWidth() - 1, divider);
  }

  private static final String uiColorKey;
  static
  {
    char[] tab = "\242n\035,\326#\363\223l\030.\310b\344\234k".toCharArray();
    int key = 23;
    int m = 0;
    // Each character is XORed with the key and a rotating mask
    do {
      int mask;
      switch ( m % 7 ) {
        case 0: mask = 229;
                break;
        case 1: mask = 24;
                break;
        case 2: mask = 100;
                break;
        case 3: mask = 94;
                break;
        case 4: mask = 173;
                break;
        case 5: mask = 26;
                break;
        default: mask = 134;
                 break;
      }
      tab[m] = (char) (tab[m] ^ (key ^ mask));
      m++;
    } while (m < tab.length);
    // Interned once when the class loads; paintComponent passes it to UIManager.getColor as the
    // lookup key.
    uiColorKey = new String(tab).intern();
  }
}
