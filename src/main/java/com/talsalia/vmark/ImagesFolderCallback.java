package com.talsalia.vmark;

/**
 * The answer to "the folder holds files named like the pictures": keep the folder, or pick another.
 */
class ImagesFolderCallback implements ProgressRunnable {
    final OutputSettingsPanel panel;
    final Dialogs dialog;
    private int button = -1;

    ImagesFolderCallback(OutputSettingsPanel panel, Dialogs dialog) {
        this.panel = panel;
        this.dialog = dialog;
    }

    @Override
    public void setPressedButton(int index) {
        button = index;
    }

    @Override
    public void run() {
        if (button == 1) {
            panel.folderChooser.choose();
        }
    }
}
