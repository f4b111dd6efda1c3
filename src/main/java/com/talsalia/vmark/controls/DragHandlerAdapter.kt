/*
 * A drop-target listener that accepts only file-list drags, as a copy. It turns the handler's hot
 * state on at enter and off at exit and drop. On drop it converts the files with IO.toFileVector
 * and passes them to addImages.
 */
package com.talsalia.vmark.controls

import com.talsalia.vmark.ErrorLogger
import com.talsalia.vmark.util.IO
import java.awt.datatransfer.DataFlavor
import java.awt.dnd.DnDConstants
import java.awt.dnd.DropTargetDragEvent
import java.awt.dnd.DropTargetDropEvent
import java.awt.dnd.DropTargetEvent
import java.awt.dnd.DropTargetListener
import java.io.File
import java.util.Vector

/**
 * Takes files and folders dropped on a component: the pictures they hold go to the handler, and
 * the handler glows while files are dragged over it.
 */
class DragHandlerAdapter(private val handler: DragHandler) : DropTargetListener {
    override fun dragEnter(e: DropTargetDragEvent) {
        if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            e.acceptDrag(DnDConstants.ACTION_COPY)
            handler.setDropHot(true)
        } else {
            // Other data such as text is refused, and the handler is not made hot.
            e.rejectDrag()
        }
    }

    override fun dragOver(e: DropTargetDragEvent) {
        // The drag is accepted again on each move, so the copy action holds as the pointer moves.
        if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            e.acceptDrag(DnDConstants.ACTION_COPY)
        } else {
            e.rejectDrag()
        }
    }

    override fun dropActionChanged(e: DropTargetDragEvent) {
    }

    override fun dragExit(e: DropTargetEvent) {
        handler.setDropHot(false)
    }

    override fun drop(e: DropTargetDropEvent) {
        // Cleared first, so the glow ends whether the drop is rejected, succeeds or fails.
        handler.setDropHot(false)
        if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            e.rejectDrop()
            return
        }
        // The drop has to be accepted before its transfer data is read.
        e.acceptDrop(DnDConstants.ACTION_COPY)
        try {
            val files = Vector<File>()
            for (file in e.transferable.getTransferData(DataFlavor.javaFileListFlavor) as List<*>) {
                files.add(file as File)
            }
            handler.addImages(IO.toFileVector(files))
            e.dropComplete(true)
        } catch (ex: Exception) {
            ErrorLogger.log(ex)
            e.dropComplete(false)
        }
    }
}
