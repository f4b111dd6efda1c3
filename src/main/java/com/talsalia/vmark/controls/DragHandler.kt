package com.talsalia.vmark.controls

import java.util.Vector

/**
 * Target of dropped files: shows that a drop would be taken, and takes the pictures.
 */
interface DragHandler {
    fun setDropHot(value: Boolean)

    fun addImages(files: Vector<String>)
}
