/*
 * Dialog button action that hands the pressed button's index to the content when it is a
 * ProgressRunnable, then closes the dialog.
 */
package com.talsalia.vmark;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;

@SuppressWarnings("unused")
class SelectIndexAction extends AbstractAction {
    final Dialogs owner;

    SelectIndexAction(Dialogs owner, String text) {
        this.owner = owner;
        super(text);
    }

    /**
     * The index is the position of the event source in Dialogs.getButtons(owner), or -1 if the
     * source is not among them; the dialog is hidden in either case.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // pass the index of the pressed button to the content
        if (owner.getContent() instanceof ProgressRunnable)
            ((ProgressRunnable) owner.getContent()).setPressedButton(Arrays.asList(Dialogs.getButtons(owner)).indexOf(e.getSource()));
        // finish dialog
        owner.setVisible(false);
    }

}
