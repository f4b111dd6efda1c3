package com.talsalia.vmark;

/**
 * The answer to an unusable output folder: pick another one, or drop it.
 */
class IncorrectFolderCallback implements ProgressRunnable {
    final OutputSettingsPanel panel;
    final Dialogs dialog;
    private int button = -1;

    IncorrectFolderCallback(OutputSettingsPanel panel, Dialogs dialog) {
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
        } else {
            OutputSettingsPanel.requestFolderValidation(panel, false);
        }
    }
}
