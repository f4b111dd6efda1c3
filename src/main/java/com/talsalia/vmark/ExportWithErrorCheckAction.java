/*
 * Action that opens the manager's output folder after checking the owner's conditions. If all
 * failed it shows an error message, and if any failed it shows a confirmation dialog that opens
 * the folder only when confirmed.
 */
package com.talsalia.vmark;

import com.talsalia.vmark.util.IO;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

@SuppressWarnings("unused")
class ExportWithErrorCheckAction extends AbstractAction {
    final ItemOwner owner;

    ExportWithErrorCheckAction(ItemOwner exportPanel, String text) {
        owner = exportPanel;
        super(text);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final String[] options = Config.options();
        if (ItemOwner.getConditions(owner).allFailed()) {
            // report serious errors
            Dialogs.showMessage((JFrame) SwingUtilities.getWindowAncestor(owner.getAnchor()), MessageKey.HINT_REPORT_ERRORS_TITLE, MessageKey.HINT_REPORT_ERRORS_TEXT);
            // The early return happens only when Config.options() is non-null; with null options,
            // execution goes on to the next check.
            if (options != null) return;
        }

        if (ItemOwner.getConditions(owner).anyFailed()) {
            // ask for confirmation first
            final Dialogs dialogs = new Dialogs((JFrame) SwingUtilities.getWindowAncestor(owner.getAnchor()), MessageKey.HINT_REPORT_ERRORS_TITLE, MessageKey.HINT_REPORT_ERRORS_TEXT);
            // Runs when the dialog finishes, and nothing is opened unless isConfirmed() is true.
            dialogs.setAction(() -> {
                if (dialogs.isConfirmed()) IO.open(ItemOwner.getManager(owner).settings.getOutputFolder());
            });
            dialogs.setVisible(true);
            if (options != null) return;
        }

        IO.open(ItemOwner.getManager(owner).settings.getOutputFolder());
    }

}
