package com.talsalia.vmark;

import java.util.TimerTask;

class RefreshTask extends TimerTask {

    final EditorView owner;

    RefreshTask(EditorView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.editor.refresh();
    }

}
