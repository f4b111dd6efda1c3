/*
 * Timer task that hands the editor's refresh to the Swing event thread instead of running it on
 * the timer's thread.
 */
package com.talsalia.vmark;

import java.util.TimerTask;

import javax.swing.SwingUtilities;

class RefreshTask extends TimerTask {

    final EditorView owner;

    RefreshTask(EditorView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SwingUtilities.invokeLater(owner.editor::refresh);
    }

}
