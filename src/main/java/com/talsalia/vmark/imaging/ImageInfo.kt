package com.talsalia.vmark.imaging

import java.io.Serializable
import java.util.Date

/**
 * What a watermark needs to know of one picture: its file name (without extension), size,
 * place in the batch (index, or -1 when it stands for the whole batch, and count) and date.
 */
data class ImageInfo(
    val fileName: String,
    val width: Int,
    val height: Int,
    val index: Int,
    val count: Int,
    val date: Date
) : Serializable {
    constructor() : this("", 0, 0, 0, 0, Date())

    /** The same picture at another place in the batch. */
    fun derive(index: Int, count: Int): ImageInfo = copy(index = index, count = count)

    /** The same picture at another size. */
    fun scaled(width: Int, height: Int): ImageInfo = copy(width = width, height = height)
}
