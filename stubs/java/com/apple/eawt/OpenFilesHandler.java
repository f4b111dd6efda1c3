/* Stand-in for Apple's com.apple.eawt.OpenFilesHandler (macOS only). */
package com.apple.eawt;

public interface OpenFilesHandler {
    void openFiles(AppEvent.OpenFilesEvent e);
}
