package com.talsalia.vmark.controls

import com.talsalia.vmark.UiScale

/**
 * Thumbnails of Font Awesome icons; a click chooses one.
 */
class IconThumbList : VirtualScrollPanel<String>(IconLoader()) {
    private var handler: ThumbSelectionHandler? = null

    init {
        getLayout().setMinGap(UiConstants.smallGap)
        items.setCellWidth(UiScale.scale(64))
        setClickEnabled(true)
        addListener(object : ValueListener<String> {
            override fun onValue(value: String) {
                handler?.handle(ThumbSelectionEvent(true, value))
            }

            override fun onCleared() {
            }
        })
    }

    fun addIcon(glyph: String) {
        insertItem(items.size(), glyph)
    }

    fun setItemSelectionHandler(handler: ThumbSelectionHandler) {
        this.handler = handler
    }

    /** Gives up the choice: the handler hears of it. */
    fun resetSelection() {
        items.setSelectedIndex(-1)
        handler?.handle(ThumbSelectionEvent(false, null))
    }

    // Renders the glyphs on a pool thread
    private class IconLoader : AbstractImageLoader<String>(1) {
        override fun createTask(item: String, size: Int, callback: ResultCallback<String>): TaskBatch {
            val task = ChooserController(item, size, callback)
            execute(task)
            return TaskBatch(task)
        }
    }
}
