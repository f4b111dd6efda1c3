/*
 * Stand-in for Apple's com.apple.eawt.Application (macOS only, absent from the JDK elsewhere).
 * Holds the open-files handler and quit strategy the program installs. The desktop's open-document
 * event is delivered through openFiles(..); at start-up the files named in the system property
 * "com.apple.eawt.openFiles" (separated by File.pathSeparator) are delivered that way once a
 * handler is set, as the desktop would deliver the files a user opened the program with.
 */
package com.apple.eawt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Application {
    public static final String OPEN_FILES_PROPERTY = "com.apple.eawt.openFiles";

    private static final Application application = new Application();
    private OpenFilesHandler openFileHandler;
    private QuitStrategy quitStrategy = QuitStrategy.SYSTEM_EXIT_0;

    public static Application getApplication() {
        return application;
    }

    public synchronized void setOpenFileHandler(OpenFilesHandler handler) {
        openFileHandler = handler;
        var named = System.getProperty(OPEN_FILES_PROPERTY);
        if (handler != null && named != null && !named.isEmpty()) {
            var files = new ArrayList<File>();
            for (var name : named.split(File.pathSeparator))
                files.add(new File(name));
            openFiles(files);
        }
    }

    public QuitStrategy getQuitStrategy() {
        return quitStrategy;
    }

    public void setQuitStrategy(QuitStrategy strategy) {
        quitStrategy = strategy;
    }

    /** Delivers an open-files event to the handler on a thread of its own, as the desktop does. */
    public synchronized boolean openFiles(List<File> files) {
        var handler = openFileHandler;
        if (handler == null)
            return false;
        var event = new AppEvent.OpenFilesEvent(files);
        var thread = new Thread(() -> handler.openFiles(event), "AppKit");
        thread.start();
        return true;
    }
}
