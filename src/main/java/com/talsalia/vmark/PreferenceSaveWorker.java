/*
 * Computes a value for a FontLicense off the event thread, then on the event thread stores it on
 * the owner, copies its encoded form into the user preferences and notifies the owner's listeners.
 * doInBackground runs FontLicense.queryValue. done records the result, or -1 on failure, writes
 * the preference only when the stored text differs, fires a change under the first decoded key and
 * clears the owner's worker reference.
 */
package com.talsalia.vmark;

import com.talsalia.vmark.util.IO;

import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.SwingWorker;

class PreferenceSaveWorker extends SwingWorker<Integer, Void> {

  /**
   * Change key and preference key.
   */
  private static final String[] prefKeys;
  final FontLicense owner;

  PreferenceSaveWorker(FontLicense fontLicense) {
    super();
    owner = fontLicense;
  }

  @Override
  protected Integer doInBackground() throws IOException {
    return FontLicense.queryValue(owner);
  }

  /**
   * Stores the computed value, saving it in the preferences when it changed.
   */
  @Override
  protected void done() {
    // Read first, so the toggle at the end inverts the value held when done started.
    boolean flag = FontLicense.isFlagSet();
    try {
      FontLicense.setValue(owner, get().intValue());
      Preferences preferences = IO.getPreferences();
      String preferenceMarker = preferences.get(prefKeys[1], "");

      String valueStr = FontLicense.encode(FontLicense.getValue(owner));
      // Skipping the put when the stored text already matches avoids a redundant preference write.
      if (!StringUtils.areEqual(preferenceMarker, valueStr)) {
        preferences.put(prefKeys[1], valueStr);
      }
    } catch (Exception e) {
      // get() wraps a failure of queryValue, and it lands here like any other exception, so the
      // owner's value becomes -1.
      FontLicense.setValue(owner, -1);
    }
    owner.notifyListeners(owner, prefKeys[0]);
    FontLicense.setWorker(owner, null);
    if (Notifier.current() != null) {
      return;
    }
    // Reached only when Notifier.current() returns null.
    FontLicense.setFlag(!flag);
  }

  // Decodes the packed key table.
  static {
    // The first chunk is 6 chars long, and each later chunk's length is the char just before it.
    String[] decoded = new String[2];
    int count = 0;
    String data = "}\241i\2432\267\014b\274k\262)\267\334M\275m\264,";
    int dataLength = data.length();
    int chunkLength = 6;
    int position = -1;
    while (true) {
      char[] chars = data.substring(++position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask = switch (index % 7) {
          case 0 -> 139;
          case 1 -> 80;
          case 2 -> 141;
          case 3 -> 82;
          case 4 -> 194;
          case 5 -> 65;
          default -> 60;
        };
        chars[index] = (char) (chars[index] ^ (133 ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < dataLength) {
        chunkLength = data.charAt(position);
      } else {
        break;
      }
    }
    prefKeys = decoded;
  }
}
