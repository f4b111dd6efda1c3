/*
 * Opens the output folder in the desktop's file manager when the action fires, using the folder
 * held by the manager's settings.
 */
package com.talsalia.vmark;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.talsalia.vmark.util.IO;
import com.talsalia.vmark.watermark.WatermarkManager;

/**
 * Opens the output folder in the desktop's file manager.
 */
class OpenFolderAction extends AbstractAction {
    final WatermarkManager manager;

    OpenFolderAction(WatermarkManager manager) {
        this.manager = manager;
        super(Messages.get(MessageKey.OUTPUT_SETTINGS_CONTROLLER_OPEN_OUTPUT_FOLDER));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // With no folder set, a click does nothing and nothing is reported.
        if (manager.settings.hasFolder()) {
            IO.open(manager.settings.getOutputFolder());
        }
    }
}
