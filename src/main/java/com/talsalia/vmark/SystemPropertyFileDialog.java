package com.talsalia.vmark;

import java.awt.FileDialog;
import java.awt.Frame;

/**
 * Modal file dialog that sets a system property while it is shown and
 * sets it to another value afterwards.
 */
public class SystemPropertyFileDialog extends FileDialog {

  /**
   * System property key, the value while shown and the value afterwards.
   */
  private static final String[] propertyKeys;

  /**
   * Call default superclass and initialize dialog.
   */
  public SystemPropertyFileDialog(Frame frame) {
    super(frame);
    initDialog();
  }

  /**
   * Makes the dialog modal and puts it in load mode.
   */
  private void initDialog() {
    setModal(true);
    setMode(LOAD);
  }

  @Override
  public void setVisible(boolean visible) {
    System.setProperty(propertyKeys[0], propertyKeys[1]);
    super.setVisible(visible);
    System.setProperty(propertyKeys[0], propertyKeys[2]);
  }

  // Decodes the packed key table.
  static {
    String[] decoded = new String[3];
    int count = 0;
    String data = "V\235\205QfN@@\231\333[j\014Ds\204\224Ql\007gX\237\261Tq\005BC\202\207Tf\023\004C\237\200X\005Q\214\231Nf";
    int dataLength = data.length();
    int chunkLength = 34;
    int position = -1;
    while (true) {
      char[] chars = data.substring(++position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask = switch (index % 7) {
          case 0 -> 199;
          case 1 -> 29;
          case 2 -> 5;
          case 3 -> 205;
          case 4 -> 243;
          case 5 -> 144;
          default -> 209;
        };
        chars[index] = (char) (chars[index] ^ (240 ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < dataLength) {
        chunkLength = data.charAt(position);
      } else {
        break;
      }
    }
    propertyKeys = decoded;
  }
}
