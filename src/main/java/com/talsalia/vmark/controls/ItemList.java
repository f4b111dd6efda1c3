package com.talsalia.vmark.controls;

import java.util.Vector;

import com.talsalia.vmark.UiScale;

/**
 * The values of a thumbnail list, one ImageModel per value, with the selection. Changes are reported
 * to the listener (the list's panel): a new value (onOpen), a removed value (onClose), a changed cell
 * (onSelect with its index) and a changed selection (onRefresh).
 */
public class ItemList<T> {
    public ChooserListener listener;
    private final AbstractImageLoader<T> loader;
    private final Vector<ImageModel<T>> models = new Vector<>();
    private final com.talsalia.vmark.ValueListener<ImageModel<T>> modelListener = (model, property) -> onModelChanged(model);
    private int selectedIndex = -1;
    private int cellWidth = UiScale.scale(100);
    private boolean dropping;

    public ItemList(final AbstractImageLoader<T> loader) {
        this.loader = loader;
    }

    public int size() {
        return models.size();
    }

    public ImageModel<T> getItem(final int index) {
        return models.get(index);
    }

    public int indexOfValue(final T value) {
        for (int i = 0; i < models.size(); i++) {
            final T v = models.get(i).getValue();
            if (v == value || v != null && v.equals(value))
                return i;
        }
        return -1;
    }

    public void insertItem(final int index, final T value) {
        final ImageModel<T> model = new ImageModel<>(loader);
        model.setValue(value);
        model.addListener(modelListener);
        models.add(index, model);
        if (selectedIndex >= index)
            selectedIndex++;
        if (listener != null)
            listener.onOpen();
    }

    /** Puts a value in the cell at index; an index just past the end appends it. */
    public void set(final int index, final T value) {
        if (index == models.size())
            insertItem(index, value);
        else
            models.get(index).setValue(value);
    }

    public void removeItem(final int index) {
        final ImageModel<T> model = models.remove(index);
        model.removeListener(modelListener);
        if (selectedIndex == index)
            setSelectedIndex(-1);
        else if (selectedIndex > index)
            selectedIndex--;
        if (listener != null)
            listener.onClose();
    }

    public void clear() {
        for (final ImageModel<T> model : models)
            model.removeListener(modelListener);
        models.clear();
        if (loader != null)
            loader.clearQueue();
        if (selectedIndex >= 0)
            setSelectedIndex(-1);
        if (listener != null)
            listener.onClose();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(final int index) {
        if (selectedIndex == index)
            return;
        final int old = selectedIndex;
        selectedIndex = index;
        if (listener != null) {
            if (old >= 0 && old < models.size())
                listener.onSelect(old);
            listener.onRefresh();
        }
    }

    public T getSelectedItem() {
        return selectedIndex >= 0 && selectedIndex < models.size() ? models.get(selectedIndex).getValue() : null;
    }

    public void setSelectedItem(final T value) {
        setSelectedIndex(indexOfValue(value));
    }

    /** The preferred width (and height) of a cell. */
    public int thumbSize() {
        return cellWidth;
    }

    public void setCellWidth(final int width) {
        cellWidth = width;
        if (listener != null)
            listener.onOpen();
    }

    /** Number of cells that hold an image. */
    public int getLoadedCount() {
        int count = 0;
        for (final ImageModel<T> model : models) {
            if (model.image != null)
                count++;
        }
        return count;
    }

    /** Drops the images of the cells further than margin away from the range first..last. */
    public void ensureLoaded(final int first, final int last, final int margin) {
        if (dropping)
            return;
        dropping = true;
        try {
            for (int i = 0; i < models.size(); i++) {
                if (i < first - margin || i > last + margin) {
                    final ImageModel<T> model = models.get(i);
                    if (model.image != null)
                        model.setImage(null);
                }
            }
        }
        finally {
            dropping = false;
        }
    }

    private void onModelChanged(final ImageModel<T> model) {
        final int index = models.indexOf(model);
        if (index >= 0 && listener != null && !dropping)
            listener.onSelect(index);
    }
}
