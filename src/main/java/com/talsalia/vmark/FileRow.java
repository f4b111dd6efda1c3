package com.talsalia.vmark;

import com.talsalia.vmark.controls.FolderChooser;

/**
 * Takes the folder picked in the output folder row into the settings and checks it.
 */
class FileRow implements ValueListener<FolderChooser> {
    final OutputSettingsPanel panel;

    FileRow(OutputSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onChanged(FolderChooser chooser, String folder) {
        panel.manager.settings.setOutputFolder(folder);
        OutputSettingsPanel.requestFolderValidation(panel, true);
    }
}
