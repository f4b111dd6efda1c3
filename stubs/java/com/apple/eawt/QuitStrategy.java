/* Stand-in for Apple's com.apple.eawt.QuitStrategy (macOS only). */
package com.apple.eawt;

public enum QuitStrategy {
    SYSTEM_EXIT_0,
    CLOSE_ALL_WINDOWS
}
