package com.talsalia.vmark;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;

/**
 * Text field UI that adds a shared mouse listener to each installed field.
 */
public class WatermarkTextFieldUI extends BasicTextFieldUI {

  /**
   * Client property marking fields that already have the listener.
   */
  private static final String markerKey;
  /**
   * Shared mouse listener added to the text fields.
   */
  static WatermarkMouseListener mouseHandler;

  // Decodes the client property key.
  static {
    char[] chars = "\263N7\240\241a\016\226D\027\240\253x)\215J/\241\206EA\211@6\266\266D\016\212K/\240\241".toCharArray();
    int index = 0;
    do {
      int mask = switch (index % 7) {
        case 0 -> 92;
        case 1 -> 151;
        case 2 -> 251;
        case 3 -> 125;
        case 4 -> 107;
        case 5 -> 180;
        default -> 215;
      };
      chars[index] = (char) (chars[index] ^ (184 ^ mask));
      index++;
    } while (index < chars.length);
    markerKey = new String(chars).intern();
  }

  /**
   * UI factory.
   */
  public static ComponentUI createUI(JComponent c) {
    return new WatermarkTextFieldUI();
  }

  @Override
  public void installUI(JComponent c) {
    super.installUI(c);
    if (c.getClientProperty(markerKey) == null) {
      if (mouseHandler == null) {
        mouseHandler = new WatermarkMouseListener();
      }
      c.addMouseListener(mouseHandler);
      c.putClientProperty(markerKey, true);
    }
  }

  @Override
  public void uninstallUI(JComponent c) {
    super.uninstallUI(c);
    if (c.getClientProperty(markerKey) != null) {
      c.removeMouseListener(mouseHandler);
      c.putClientProperty(markerKey, null);
    }
  }
}
