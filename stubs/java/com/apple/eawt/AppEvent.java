/* Stand-in for Apple's com.apple.eawt.AppEvent (macOS only): the open-files event. */
package com.apple.eawt;

import java.io.File;
import java.util.List;

public class AppEvent {
    public static class OpenFilesEvent extends AppEvent {
        private final List<File> files;

        public OpenFilesEvent(List<File> files) {
            this.files = List.copyOf(files);
        }

        public List<File> getFiles() {
            return files;
        }
    }
}
