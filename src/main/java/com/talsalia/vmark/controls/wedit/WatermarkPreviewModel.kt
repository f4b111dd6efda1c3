/*
 * Keeps the state of a watermark editor's preview: the current picture and its info, a scaled
 * preview bitmap, the watermark items placed on it, the selected item and a dragging flag. It
 * listens to the watermark manager for item changes and to each held item for property changes,
 * and passes every change on to its own listeners under one of the companion keys. Choosing a
 * picture stores the current items back to the manager, loads the new bitmap, then takes fresh
 * copies of the items and fits them to the new picture's size. Preview bitmaps are made by a
 * resize worker, either on the calling thread or in the background, and are cached per size.
 */
package com.talsalia.vmark.controls.wedit

import com.dravevex.FreeImageBitmap
import com.talsalia.vmark.ValueListener
import com.talsalia.vmark.Notifier
import com.talsalia.vmark.ErrorLogger
import com.talsalia.vmark.imaging.ImageInfo
import com.talsalia.vmark.imaging.ImageLoader
import com.talsalia.vmark.imaging.ImageSize
import com.talsalia.vmark.watermark.ItemsChangedEvent
import com.talsalia.vmark.watermark.TaskEvent
import com.talsalia.vmark.watermark.WatermarkListener
import com.talsalia.vmark.watermark.WatermarkManager
import com.talsalia.vmark.watermark.ImageCallback
import com.talsalia.vmark.watermark.items.WatermarkItem
import java.awt.Dimension
import java.awt.geom.Point2D
import java.awt.image.BufferedImage
import java.util.Vector
import javax.imageio.IIOException
import javax.swing.Timer

open class WatermarkPreviewModel(watermark: WatermarkManager) : Notifier<WatermarkPreviewModel>(), WatermarkListener, ValueListener<WatermarkItem> {

    private var selectedItem: WatermarkItem? = null
    @JvmField var imagePreview: BufferedImage? = null
    private var meta: ImageInfo = ImageInfo()
    private var image: String = ""
    @JvmField var nativeImage: FreeImageBitmap? = null
    /**
     * The worker for the preview size asked for most recently; it is compared by size so the same
     * request isn't started twice.
     */
    @JvmField var previewWorker: ResizeImageWorker? = null

    private var _isDragging = false
    /**
     * One-shot timer that starts the worker later when a preview is already shown.
     */
    private var _scheduledPreview: Timer? = null
    private var _items: List<WatermarkItem> = Vector()
    private val watermark: WatermarkManager = watermark

    init {
        watermark.addListener(this)
    }

    fun getSelectedItem(): WatermarkItem? = selectedItem
    fun setSelectedItem(selectedItem: WatermarkItem?) {
        // An equal selection returns without a check or a change event, so it needn't belong to
        // the items.
        if (this.selectedItem == selectedItem) return  // before _items is checked
        val newItem = if (selectedItem == null || isOwnedItem(_items, selectedItem)) {
            selectedItem
        } else {
            // another instance: its equal among the items takes its place
            findEqualItem(_items, selectedItem) ?: throw IllegalArgumentException(strings[11])
        }

        this.selectedItem = newItem
        // Listeners hear of the new selection only after the field is set.
        fireChange(selectedItemKey)
    }

    open fun getMeta(): ImageInfo = meta
    protected open fun setMeta(meta: ImageInfo) { this.meta = meta }

    fun getImage(): String = image
    fun setImage(image: String) {
        // Items are laid out to the old picture's size before they are stored for it.
        updateItemSizes()
        // The current items are handed back to the manager for the picture being left, unless none
        // is set yet or it is the first path.
        if (this.image != "" && this.image != watermark.imagePaths[0]) {
            watermark.putPairs(this.image, _items)
        }

        // A picture that is unsupported or fails to open leaves the image, info and items as they
        // were.
        val nativeImage = loadNativeImage(image) ?: return

        val meta = ImageLoader.buildPhotoInfo(image, nativeImage)

        this.image = image
        updateRelativeBounds(meta, nativeImage)
    }

    fun isDragging(): Boolean = _isDragging
    fun setDragging(dragging: Boolean) {
        if (_isDragging == dragging) return
        _isDragging = dragging
        fireChange(draggingKey)
    }

    fun getItems(): List<WatermarkItem> = _items
    fun isEmpty(): Boolean = getMeta().width == 0
    // without a picture there is nothing to place the items on
    fun isItemsHidden(): Boolean = isEmpty()
    // the selection box gives way to the guides and the distance hint while an item is dragged
    fun isSelectionHidden(): Boolean = isDragging()
    fun getImageSize(): Dimension = Dimension(getMeta().width, getMeta().height)

    fun getSelectedItemIndex(): Int = _items.indexOf(selectedItem)
    fun setSelectedItemIndex(selectedItemIndex: Int) {
        // Any index outside the items, such as -1 or the list size, clears the selection.
        if (selectedItemIndex < 0 || selectedItemIndex >= _items.size) {
            setSelectedItem(null)
            return
        }
        setSelectedItem(_items[selectedItemIndex])
    }

    fun getImagePreview(size: Dimension, async: Boolean): BufferedImage? {
        if (isEmpty()) return null

        // The size is copied so that a caller changing its Dimension later can't alter the
        // comparisons made here.
        val sizeToRequest = size.clone() as Dimension
        if (imagePreview != null && imagePreview!!.width == sizeToRequest.width &&
            imagePreview!!.height == sizeToRequest.height
        ) return imagePreview

        // A worker is already busy with this size, so the present preview is returned, which may
        // be null or of another size.
        if (previewWorker?.sizeToRequest == sizeToRequest) return imagePreview

        // Any pending request for another size is dropped, both the running worker and a delayed
        // start.
        previewWorker?.cancel(false)
        previewWorker = null

        _scheduledPreview?.stop()
        _scheduledPreview = null

        previewWorker = createPreviewWorker(sizeToRequest)

        if (!async) {
            try {
                // Runs the worker's resize directly on this thread, so the result is at hand on
                // return; a read failure is logged and the old preview kept.
                imagePreview = previewWorker!!.doInBackground()
            } catch (e: IIOException) {
                ErrorLogger.log(e)
            }
        } else {
            if (imagePreview == null) {
                previewWorker!!.execute()
            } else {
                // with a preview already shown, the new size is asked for after a delay
                _scheduledPreview = Timer(1000) { previewWorker?.execute() }
                _scheduledPreview!!.isRepeats = false
                _scheduledPreview!!.start()
            }
        }
        // In the background case this is still the old preview or null; the new one comes through
        // the worker.
        return imagePreview
    }

    protected open fun createPreviewWorker(size: Dimension): ResizeImageWorker = ResizeImageWorker(this, size)

    protected open fun loadNativeImage(image: String): FreeImageBitmap? {
        if (!ImageLoader.isSupportedImage(image)) return null
        return try {
            ImageLoader.openImage(image, false)
        } catch (e: IIOException) {
            ErrorLogger.log(e)
            null
        }
    }

    private fun fireChange(key: String) = notifyListeners(this, key)

    /**
     * Clears the selection and reads the items again on an event of kind 10.
     */
    override fun onItemsChanged(value: ItemsChangedEvent) {
        if (value.kind != 10) return

        setSelectedItem(null)
        updateItems()
    }

    override fun onTaskChanged(e: TaskEvent) {
        /* no op */
    }

    protected fun updateRelativeBounds(meta: ImageInfo, nativeImage: FreeImageBitmap?) {
        // Acts once: the old preview is flushed and dropped so the next request builds one for the
        // new picture.
        while (imagePreview != null) {
            imagePreview!!.flush()
            imagePreview = null
            break
        }

        // The info is stored with index -1 and a count of the manager's image paths.
        setMeta(meta.copy(index = -1, count = watermark.imagePaths.size))
        // The previous bitmap is unloaded before this model takes ownership of the new one.
        this.nativeImage?.unload()
        this.nativeImage = nativeImage

        fireChange(imageKey)
        updateItems()

        // With a zero or negative size the fresh items are kept as read, without fitting.
        if (meta.width <= 0 || meta.height <= 0) return

        // the items' size and position are fitted to the new picture's size
        for (item in _items) {
            val imageSize = Dimension(meta.width, meta.height)
            val transform = item.getTransform(imageSize, watermark.settings.autoScale)

            if (transform.isIdentity) {
                item.updateLayout(imageSize)
                continue
            }

            // Items that take picture info receive it before they are measured.
            if (item is ImageCallback) item.accept(meta)

            val bounds = item.getBounds(imageSize)
            val p0 = Point2D.Double(bounds.x, bounds.y)
            val p1 = Point2D.Double()
            // Only the top-left corner is mapped; the size is scaled apart below, so a scaleX of
            // 0.5 turns a width of 200 into 100.
            transform.transform(p0, p1)

            item.reset()
            item.setScaledSize(imageSize, ImageSize(transform.scaleX * bounds.width, transform.scaleY * bounds.height))
            item.moveTo(imageSize, Point2D.Double(p1.getX(), p1.getY()))
            item.refresh()
            item.updateLayout(imageSize)
        }
    }

    fun updateItemSizes() {
        var i = 0
        while (i < _items.size) {
            _items[i].updateLayout(getImageSize())
            i++
        }
    }

    fun updateItems() {
        // The old items stop reporting to this model before they are replaced, so no change from a
        // discarded copy reaches its listeners.
        for (_item in _items) {
            _item.removeListener(this)
        }

        _items = watermark.copyItemsFor(image)
        // The change event is sent before the new items are listened to.
        fireChange(itemsKey)

        for (_item in _items) {
            _item.addListener(this)
        }
    }

    fun getLastItem(): WatermarkItem? {
        // A count different from the manager's means the held copies are out of date, so they are
        // read again first.
        if (_items.size != watermark.getItems().size) {
            updateItems()
        }

        return _items.lastOrNull()
    }

    override fun onChanged(item: WatermarkItem, key: String) {
        // Every property change of any item is passed on under one key; the item and its key are
        // not forwarded.
        fireChange(itemPropertyKey)
    }

    companion object {
        private val strings = arrayOfNulls<String>(16).mapIndexed { index, _ -> "preview.$index" }.toTypedArray()

        val selectedItemKey: String = strings[15]
        val itemPropertyKey: String = strings[5]
        val imageKey: String = strings[14]
        val draggingKey: String = strings[7]
        val itemsKey: String = strings[10]
        val previewKey: String = strings[3]
        /**
         * Shares the dragging key because the hidden selection follows the dragging flag.
         */
        val selectionHiddenKey: String = draggingKey
    }
}
