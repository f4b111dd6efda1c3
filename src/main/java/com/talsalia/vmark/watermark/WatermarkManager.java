/*
 * Keeps the sorted list of picture paths, the template watermark items, and the per-picture
 * changes to those items, and runs the batch job over them. Paths are inserted in natural order so
 * binary searches can find both duplicates and insertion points. Every edit to the items is
 * wrapped in event 9 before and event 10 after, sent to the registered listeners. startWorkers
 * writes the whole state to a temporary file, splits the output entries from buildPages among
 * ExternalToolWorkers, and reports start, finish or cancel through task events. ScanWorker reads
 * picture sizes in the background, and its result is cached in scanResult until the path list
 * changes.
 */
package com.talsalia.vmark.watermark;

import com.sun.management.OperatingSystemMXBean;
import com.talsalia.vmark.Dialogs;
import com.talsalia.vmark.ErrorLogger;
import com.talsalia.vmark.FontLicense;
import com.talsalia.vmark.MainWindowBase;
import com.talsalia.vmark.Notifier;
import com.talsalia.vmark.StringUtils;
import com.talsalia.vmark.imaging.ImageInfo;
import com.talsalia.vmark.imaging.ImageLoader;
import com.talsalia.vmark.external.ExternalToolWorker;
import com.talsalia.vmark.util.IO;
import com.talsalia.vmark.util.ListenerList;
import com.talsalia.vmark.util.NaturalOrderComparator;
import com.talsalia.vmark.watermark.items.GroupedWatermarkItem;
import com.talsalia.vmark.watermark.items.ItemState;
import com.talsalia.vmark.watermark.items.WatermarkItem;

import java.awt.Dimension;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

import javax.swing.SwingWorker;

public class WatermarkManager {
    /**
     * Listeners are called synchronously on the thread that changes the manager.
     */
    private final ListenerList<WatermarkListener> listeners = new ListenerList<>();
    /**
     * Template items, in order. Per-picture changes in pairsByPath refer to these instances by
     * identity, so replacing an item needs remapPairs.
     */
    private final Vector<WatermarkItem> watermarkItems = new Vector<>();
    /**
     * Kept sorted by comparator, because indexOfPath and addPaths binary-search it. Any outside
     * change must keep that order.
     */
    public final Vector<String> imagePaths = new Vector<>();
    public final WatermarkSettings settings = new WatermarkSettings();
    /**
     * Bare file names, also sorted with the same comparator. Unlike imagePaths, equal names from
     * different folders are all kept.
     */
    private final Vector<String> fileNames = new Vector<>();
    private final NaturalOrderComparator comparator = new NaturalOrderComparator();
    /**
     * Maps a picture path to the items that picture changes. The first path is the template and
     * never gets an entry (putPairs rejects it).
     */
    public final HashMap<String, WatermarkItemList> pairsByPath = new HashMap<>();

    private ExternalToolWorker[] workers;
    public SwingWorker<Boolean, Void> scanWorker;
    /**
     * Three states: null means the scan has not run since the paths last changed, and true or
     * false is the cached answer.
     */
    private Boolean scanResult;
    /**
     * Start of the current run in milliseconds, which finishAfterDelay uses to enforce a minimum
     * duration.
     */
    private long startTime;

    private static String[] stringTable;
    /**
     * Decoded messages and names, read by index throughout the class.
     */
    private static final String[] STRINGS;

    static {
        // decode the string table from its two encoded segments
        String[] decoded = new String[19];
        setStringTable(new String[2]);
        // The first segment fills the table from 0. The count it returns is where the second
        // segment starts appending, so 19 slots must hold both.
        int count = decodeSegment(decoded, 0, "\213\243\303K\325\025\002\262\353\311\031\234\010\023\254\353\301\031\323\024\027\377\242\325K\322\016\023\377\252\313\004\322\006G\253\243\303K\325\025\002\262\270\210#\213\243\303K\313\000\023\272\271\313\012\316\012\016\261\254\206\002\317A\025\252\245\310\002\322\006G\276\247\324\016\335\005\036\005\360\243\311\006\331\035\213\243\303K\317\025\006\253\256\206\015\325\015\002\377\243\311\007\330\022G\261\244\206\002\310\004\012\254", '-', 152);
        decodeSegment(decoded, count, "WD<\344\"\011\013f2\3742\367\371W\037\032q^.\3457\352\363VD8\364g\351\350ED8\2601\377\356WY2\376g(pX8\2600\373\350AB0\3615\361\365JW}\3433\365\354TU9\2600\363\350L\020<\376g\377\356V_/\252M\013R]<\342,\267\357PQ)\3650pX8\260!\363\356WD}\340.\371\350QB8\260$\373\362J_)\260/\373\352A\020>\370&\364\373AC}\377!\272\365PC}\3770\364\007\013]8\364.\373\263\005\013]3\344h\006VU.\345+\356,pX8\2600\373\350AB0\3615\361\365JW}\3433\373\350A\020>\3772\366\370\004^2\344g\370\371\004G/\3713\356\371J\036\037pX8\260.\356\371I\0204\343g\363\362\004D5\365g\366\365WD}\361+\350\371ET$\001\013\031.c8\365g\356\364A\0201\377 \272\372KB}\364\"\356\375M\\.\276\014sQ)\3655\367\375V[4\376 \006\012C)\3613\377", 5, 99);
        STRINGS = decoded;
    }

    // each entry is preceded by its length, except the first one of a segment
    private static int decodeSegment(String[] target, int count, String data, int firstLength, int seed) {
        // Each character of an entry is XORed with seed ^ key, and key cycles through seven
        // constants by the character's position in the entry. For example, position 8 gives 8 % 7
        // = 1 and key 83. An entry must not be empty, because the do-while always touches
        // chars[0].
        int length = firstLength;
        int position = 0;

        while (true) {
            char[] chars = data.substring(position, position + length).toCharArray();

            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 71;
                        break;
                    case 1:
                        key = 83;
                        break;
                    case 2:
                        key = 62;
                        break;
                    case 3:
                        key = 243;
                        break;
                    case 4:
                        key = 36;
                        break;
                    case 5:
                        key = 249;
                        break;
                    default:
                        key = 255;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);

            // count is incremented after the store, so the value returned is the number of filled
            // slots.
            target[count++] = new String(chars).intern();

            position += length;

            if (position >= data.length()) {
                return count;
            }

            // The character after an entry holds the length of the next entry, and position then
            // skips past it.
            length = data.charAt(position);
            position++;
        }
    }

    /**
     * Returns the index if found, otherwise -(insertion point) - 1, as defined by
     * Collections.binarySearch.
     */
    int indexOfPath(String path) {
        return Collections.binarySearch(imagePaths, path, comparator);
    }

    public int indexOfFileName(String name) {
        return Collections.binarySearch(fileNames, name, comparator);
    }

    /**
     * Sorting the new paths first means the later ones are usually inserted right after the
     * earlier ones.
     */
    public void addPaths(List<String> paths) {
        if (paths.size() == 0) {
            return;
        }

        Vector<String> sorted = new Vector<>(paths);
        sorted.sort(comparator);

        Iterator<String> pathsIterator = sorted.iterator();

        Vector<OrderedLabel> adds = new Vector<>();

        while (pathsIterator.hasNext()) {
            String path = pathsIterator.next();
            // A non-negative result means the path is already listed, so duplicates are skipped
            // silently.
            int index = indexOfPath(path);

            if (index < 0 && ImageLoader.isSupportedImage(path)) {

                // Converts the binarySearch result into an insertion point. For example, -3
                // becomes 2.
                index = -(index + 1);

                imagePaths.add(index, path);

                adds.add(new OrderedLabel(index, path));

                String file = Paths.get(path).getFileName().toString();

                index = indexOfFileName(file);

                // A found name is not skipped: the same file name is inserted again next to the
                // existing one.
                if (index < 0) {
                    index = -(index + 1);
                }

                fileNames.add(index, file);
            }
        }
        // The events are ordered by OrderedLabel.ORDER, not by insertion time.
        adds.sort(OrderedLabel.ORDER);

        // Event 1 is posted even when no path was accepted, in which case adds is empty.
        postEvent(1, adds);

        // New paths can change the size comparison, so the cached scan result is dropped.
        scanResult = null;
    }

    public void clear() {
        imagePaths.removeAllElements();

        fileNames.removeAllElements();

        // The cast picks the OrderedLabel overload of postEvent.
        postEvent(3, (Vector<OrderedLabel>) null);

        // Per-picture changes are dropped together with their pictures.
        clearPairs();

        scanResult = null;
    }

    /**
     * Builds one output entry per path, in list order, with a page number and a group size (skip)
     * that settings.outputPathFor and the workers use.
     */
    public List<WatermarkEntry> buildPages() {
        // Without a common parent, page counts straight through 0..n-1 and skip is the total
        // number of paths.
        Path common = settings.isKeepFolderStructure() ? commonParentDir() : null;

        Path parent = null;
        Path[] parents = null;

        if (common != null) {

            parents = new Path[imagePaths.size()];

            for (int i = 0; i < imagePaths.size(); i++) {
                parents[i] = Paths.get(imagePaths.get(i)).getParent();
            }
        }

        int page = 0;
        int skip = imagePaths.size();

        Vector<WatermarkEntry> pages = new Vector<>(imagePaths.size());

        for (int index = 0; index < imagePaths.size(); index++) {
            String path = imagePaths.get(index);

            if (common != null) {
                Path each = parents[index];

                // A new folder starts at each change of parent between consecutive paths. For
                // example, a/1, a/2, b/1 give pages 0, 1, 0 with skip 2, 2, 1.
                if (parent == null || each.equals(parent) == false) {
                    page = 0;
                    parent = each;

                    skip = 1;

                    // count the following entries of the same folder
                    for (int next = index + 1; next < imagePaths.size(); next++) {
                        if (parents[next].equals(parent)) {
                            skip++;
                        } else {
                            break;
                        }
                    }
                }
            }

            path = settings.outputPathFor(path, page, common);

            // The source path stays the original, and only the output path is built by settings.
            pages.add(new WatermarkEntry(imagePaths.get(index), path, page, skip));

            page++;
        }

        return pages;
    }

    public List<WatermarkItem> getItems() {
        return watermarkItems;
    }

    /**
     * Returns the item list to edit or render for one picture. Only the first picture, or a call
     * with no pictures, gets the live template list itself.
     */
    public List<WatermarkItem> copyItemsFor(String source) {
        WatermarkItemList pairs = pairsByPath.get(source);

        if (pairs != null) {
            // Every item from the template position is either the picture's own changed item or a
            // fresh clone.
            Vector<WatermarkItem> items = new Vector<>(watermarkItems.size());

            for (WatermarkItem current : watermarkItems) {
                WatermarkItem found = pairs.findItem(current);
                // an item this picture did not change yet is still a copy of its own, not the template's item
                items.add(found == current ? current.clone() : found);
            }

            return items;

        } else if (imagePaths.size() != 0 && source.equals(imagePaths.get(0)) == false) {
            // return copy of the items

            Vector<WatermarkItem> items = new Vector<>(watermarkItems.size());

            // A picture without changes still gets clones, so editing them does not alter the
            // template until putPairs stores the difference.
            for (WatermarkItem current : watermarkItems) {
                items.add(current.clone());
            }

            return items;
        }

        return getItems();
    }

    /**
     * Looks one level into groups. A group that matches the type itself is added whole, and its
     * children are not examined.
     */
    public <T> Vector<T> filterItems(Class<T> type) {
        Vector<T> result = new Vector<>();

        for (WatermarkItem item : watermarkItems) {
            if (type.isInstance(item)) {
                result.add((T) item);
            }
            else if (item instanceof GroupedWatermarkItem) {
                for (WatermarkItem part : ((GroupedWatermarkItem) item).items) {
                    if (type.isInstance(part)) {
                        result.add((T) part);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Compares by equals and order. The same items in a different order count as different.
     */
    public boolean sameItems(List<WatermarkItem> target) {
        if (target.size() != watermarkItems.size()) {
            return false;
        }

        for (int i = 0; i < target.size(); i++) {
            if (target.get(i).equals(watermarkItems.get(i)) == false) {
                return false;
            }
        }

        return true;
    }

    public void setItems(WatermarkItem... items) {
        replaceItems(Arrays.asList(items));
    }

    /**
     * Equal lists post no events and keep the per-picture changes.
     */
    public void replaceItems(List<WatermarkItem> items) {
        if (sameItems(items)) {
            return;
        }

        postEvent(9, watermarkItems);

        watermarkItems.clear();
        watermarkItems.addAll(items);

        // Stored changes point at the old item instances, so they are all discarded.
        clearPairs();

        postEvent(10, watermarkItems);
    }

    /**
     * pairs must line up by index with the template items and be no longer than them. Only the
     * positions whose item differs are stored.
     */
    public void putPairs(String path, List<WatermarkItem> pairs) {
        // The first picture defines the template and cannot hold differences.
        if (imagePaths.size() > 0 && StringUtils.areEqual(path, imagePaths.get(0))) {
            throw new RuntimeException(STRINGS[9]);
        }

        WatermarkItemList itemStates = new WatermarkItemList();

        for (int i = 0; i < pairs.size(); i++) {
            WatermarkItem current = this.watermarkItems.get(i);
            WatermarkItem changed = pairs.get(i);

            if (changed.equals(current) == false) {
                itemStates.add(new ItemState(current, changed));
            }
        }

        // When nothing differs, any older entry is removed, so hasPairs becomes false again.
        if (itemStates.size() > 0) {
            pairsByPath.put(path, itemStates);
        } else {
            if (pairsByPath.containsKey(path)) {
                pairsByPath.remove(path);
            }
        }
    }

    public boolean hasPairs(String path) {
        return pairsByPath.containsKey(path);
    }

    public void clearPairs() {
        pairsByPath.clear();
    }

    /**
     * Checks identity, not equals, so an equal but separate copy is not found.
     */
    public boolean containsItem(WatermarkItem item) {
        for (WatermarkItem current : watermarkItems) {
            if (current == item) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each item is checked before it is added, so duplicates within the same call are caught too.
     * A duplicate aborts with the earlier items of the call already added and without event 10.
     */
    public void addItems(WatermarkItem... items) {
        postEvent(9, watermarkItems);

        for (WatermarkItem item : items) {
            if (containsItem(item)) {
                throw new RuntimeException(STRINGS[14]);
            }

            watermarkItems.add(item);
        }

        postEvent(10, watermarkItems);
    }

    public void removeItems(WatermarkItem... items) {
        postEvent(9, watermarkItems);

        int idx;

        for (WatermarkItem item : items) {
            // indexOf uses equals and removes only the first equal item for each argument.
            if ((idx = watermarkItems.indexOf(item)) >= 0) {
                watermarkItems.removeElementAt(idx);
            }
        }

        var list = Arrays.asList(items);

        // Drops the stored changes of the removed items from every picture. It walks backwards so
        // removals do not shift entries that have not been visited yet.
        pairsByPath.forEach((key, pairs) -> {
            for (int i = pairs.size() -1; i >= 0; i--) {
                var pair = pairs.get(i);

                if (list.indexOf(pair.item) > -1) {
                    pairs.remove(i);
                }
            }
        });

        postEvent(10, watermarkItems);
    }

    /**
     * Swaps in newItem with the old item's placement, wherever the old item sits: at top level or
     * inside a group.
     */
    public void replaceItem(WatermarkItem oldItem, WatermarkItem newItem, Dimension surface) {
        postEvent(9, watermarkItems);

        // copy from old to new
        newItem.setPosition(oldItem.getPosition());
        newItem.setOpacity(oldItem.getOpacity());
        newItem.setRotation(oldItem.getRotation());
        // the scale counts the own size of each kind of item: the size on the picture is what carries over
        newItem.setScaledSize(oldItem.getScaledSize());

        newItem.setAnchor(oldItem.getAnchor());
        newItem.setMargin(oldItem.getMargin());
        newItem.setFilter(oldItem.getFilter());

        // Layout is computed only when a surface size is given.
        newItem.markReplaced();
        if (surface != null)
            newItem.updateLayout(surface);

        // A top-level item is replaced in place. A grouped item forces a new group built by
        // withItems, which then replaces the old group at its index.
        if (oldItem.getParentGroup() == null) {
            int index = watermarkItems.indexOf(oldItem);

            if (index < 0) {
                throw new IllegalArgumentException(STRINGS[0]);
            }

            watermarkItems.set(index, newItem);
            remapPairs(oldItem, newItem);
        }
        else {
            // An item whose parent group is not among the template items is rejected with the same
            // exception as a missing top-level item.
            int index = watermarkItems.indexOf(oldItem.getParentGroup());

            if (index < 0) {
                throw new IllegalArgumentException(STRINGS[0]);
            }

            WatermarkItem[] items = oldItem.getParentGroup().items;
            WatermarkItem[] copies = new WatermarkItem[items.length];

            for (int i = items.length -1; i >= 0; i--) {
                WatermarkItem child = items[i];

                if (child == oldItem) {
                    copies[i] = newItem;
                } else {
                    copies[i] = child;
                }
            }

            GroupedWatermarkItem group = oldItem.getParentGroup().withItems(copies);

            watermarkItems.set(index, group);
            // Stored changes are keyed to the group, so they move from the old group to the new
            // one.
            remapPairs(oldItem.getParentGroup(), group);
        }

        postEvent(10, watermarkItems);

        // reset the string table when the notifier has none
        if (Notifier.getTable() == null) {
            setStringTable(new String[1]);
        }
    }

    // per-picture changes of the replaced item (or group) now belong to its replacement
    private void remapPairs(WatermarkItem oldItem, WatermarkItem newItem) {
        // Matches by identity and keeps the state that restoreItem returns, now paired with the
        // new item.
        for (WatermarkItemList pairs : pairsByPath.values()) {
            for (int i = 0; i < pairs.size(); i++) {
                if (pairs.get(i).item == oldItem) {
                    pairs.set(i, new ItemState(newItem, pairs.get(i).restoreItem()));
                }
            }
        }
    }

    /** Keeps the items and settings as the template the next start begins with. */
    public void commitSettings() {
        WatermarkLoader.saveWatermarks(this, WatermarkLoader.getDefaultPath());
    }

    public boolean hasItems() {
        return watermarkItems.size() > 0;
    }

    /**
     * Chooses the worker count from the FontLicense mode, free physical memory, processor count
     * and number of pictures. For example, mode 1 with 1.5 GB free, 8 processors and 3 pictures
     * gives 4, then min(4, 8) = 4, then min(4, 3) = 3.
     */
    public int threadCount() {
        int edition = FontLicense.getMode();
        int max;

        // Mode 2 always runs one worker.
        if (edition == 2) {
            max = 1;
        } else {
            OperatingSystemMXBean memory = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
            long available = memory.getFreePhysicalMemorySize();

            if (available > 500 * 1000000) { // more than 500 MB
                max = 2;
            } else {
                max = 1;
            }

            // more than 1 GB
            if (available > (long) 1000 * 1000000 && edition != 3) {
                // Mode 3 stays at 2 even with more than 1 GB free.
                max = 4;
            }
        }

        // With no pictures this returns 0, which startWorkers raises to 1.
        return Math.min(Math.min(max, Runtime.getRuntime().availableProcessors()), imagePaths.size());
    }

    public void startWorkersAuto() {
        startWorkers(threadCount());
    }

    public void startWorkers(int max) {
        // Calling this while any worker is still running throws.
        if (isWorking()) {
            throw new RuntimeException(STRINGS[1]);
        }

        // one worker at least, so that a run without pictures also comes to an end
        if (max < 1) {
            max = 1;
        }

        startTime = System.currentTimeMillis();

        // Task event 1 is sent before the state file is written, so a failure below is followed by
        // event 3 from cancelWorkers.
        dispatchState(new TaskEvent(this, 1));

        File stateFile;

        try {
            // Workers receive the path of this file, not the manager, so they see the state as it
            // was at this moment.
            stateFile = File.createTempFile(STRINGS[8], STRINGS[18]);
            // The file is removed only when the JVM exits.
            stateFile.deleteOnExit();

            // Closing the streams flushes the buffered data before any worker reads the file.
            try (FileOutputStream fileStream = new FileOutputStream(stateFile)) {
                try (BufferedOutputStream bufferStream = new BufferedOutputStream(fileStream)) {
                    writeState(bufferStream);
                }
            }
        } catch (IOException | RuntimeException ex) {
            // workers is still null or the previous finished array here, so this only dispatches
            // the cancel event.
            cancelWorkers();

            ErrorLogger.log(ex);

            Dialogs.showMessage(STRINGS[17], STRINGS[13]);

            return;
        }

        List<WatermarkEntry> specs = buildPages();

        int c;

        Vector<List<WatermarkEntry>> pages = new Vector<>(max);

        for (c = 0; c < max; c++) {
            pages.add(new Vector<>());
        }

        // Deals entries round-robin. For example, with 5 entries and 2 workers, worker 0 gets 0,
        // 2, 4 and worker 1 gets 1, 3.
        for (c = 0; c < specs.size(); c++) {
            pages.get(c % max).add(specs.get(c));
        }

        workers = new ExternalToolWorker[max];

        // All workers add to this one shared list.
        ConditionList results = new ConditionList();

        for (c = 0; c < max; c++) {

            ExternalToolWorker worker = new ExternalToolWorker(stateFile.toString(), pages.get(c), results);

            workers[c] = worker;

            worker.addPropertyChangeListener(evt -> {
                // One property triggers task event 4. A DONE state change triggers the summary,
                // which runs only when it is the last worker to finish.
                if (STRINGS[12].equals(evt.getPropertyName())) {
                    onFinished();
                } else if (STRINGS[4].equals(evt.getPropertyName())
                        && SwingWorker.StateValue.DONE == evt.getNewValue()) {
                    // Property changes arrive one at a time. The first DONE handler that sees
                    // every worker finished sets workers to null, so the later ones return here.
                    if (workers == null) {
                        return;
                    } else if (isWorking() == false) {
                        String errorOutput = null;
                        boolean cancelled = false;

                        // If several workers report errors, only the last in array order is shown.
                        for (ExternalToolWorker finished : workers) {
                            if (finished.errorOutput != null) {
                                errorOutput = finished.errorOutput;
                            }
                            cancelled |= finished.isCancelled();
                        }

                        workers = null;

                        // a cancelled run shows no results: cancelWorkers brings the settings back
                        if (cancelled)
                            return;

                        if (errorOutput != null)
                            Dialogs.showMessage(STRINGS[17], STRINGS[7] + errorOutput + STRINGS[16]);


                        if (results.size() > 0) {
                            // Workers finish in any order, so results are put back in the natural
                            // order of their source paths.
                            results.sort((p1, p2) -> comparator.compare(p1.source, p2.source));

                            finishAfterDelay(results);
                        } else {
                            // No results at all is reported as a cancelled run.
                            cancelWorkers();
                        }
                    }
                }
            });

            worker.execute();
        }
    }

    /**
     * Workers are cancelled without interrupting their threads. Event 3 is sent even when nothing
     * was running.
     */
    public void cancelWorkers() {
        if (isWorking()) {
            for (ExternalToolWorker worker : workers) {
                worker.cancel(false);
            }
        }

        dispatchState(new TaskEvent(this, 3));
    }

    /**
     * True while any worker is neither done nor cancelled. The array is kept after finishing, so
     * this is still needed.
     */
    public boolean isWorking() {
        if (workers == null) {
            return false;
        }

        for (ExternalToolWorker worker : workers) {
            if (worker.isDone() == false && worker.isCancelled() == false) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the shared ancestor folder of all pictures, or null when there is none to keep
     * folders under.
     */
    public Path commonParentDir() {
        // Zero or one picture gives null.
        if (imagePaths.size() <= 1) {
            return null;
        }

        Path commonDir = Paths.get(imagePaths.get(0)).getParent();

        // A first picture without a parent, or one whose parent is the root, gives null.
        if (commonDir == null || commonDir.getNameCount() == 0) {
            return null;
        }

        String s = commonDir.toString();
        // Parents containing any of three marker strings are excluded.
        if (s.contains(STRINGS[5]) || s.contains(STRINGS[10]) || s.contains(STRINGS[11])) {
            return null;
        }

        boolean everythingSameDir = true;

        for (int i = 1; i < imagePaths.size(); i++) {
            // IO.commonParent may produce null, and then there is nothing left to compare.
            if (commonDir == null) {
                break;
            }

            Path parent = Paths.get(imagePaths.get(i)).getParent();

            if (parent.equals(commonDir) == false) {
                everythingSameDir = false;

                // Each differing parent narrows commonDir to what it shares with that folder.
                commonDir = IO.commonParent(commonDir, parent);
            }
        }

        Path user = Paths.get(STRINGS[2]);

        // Two specific folders are never used as the common parent.
        if (user.equals(commonDir) || Paths.get(STRINGS[15]).equals(commonDir)) {
            commonDir = null;
        }

        // Pictures that all sit in one folder have nothing to keep, so null is returned as well.
        return everythingSameDir ? null : commonDir; // if same dir, can't find out a parent...
    }

    public boolean hasCommonParent() {
        return commonParentDir() != null;
    }

    public void startScan() {
        // With at most one picture there is nothing to compare, so the answer is false without a
        // scan.
        if (imagePaths.size() <= 1) {
            scanResult = false;
        }

        // A cached answer is reported at once as event 11, without a new scan.
        if (scanResult != null) {
            fireEvent(new ItemsChangedEvent(this, 11, null, null, scanResult));
            return;
        }

        // A scan is already running and will send event 11 from its done().
        if (scanWorker != null) {
            return;
        }

        // The worker gets a copy, so paths added during the scan do not affect this run.
        String[] pending = new String[imagePaths.size()];
        imagePaths.toArray(pending);

        scanWorker = new ScanWorker(this, pending);

        scanWorker.execute();
    }

    /**
     * The first picture's pixel size is needed to split groups. Any read failure falls back to the
     * unsplit live list.
     */
    public List<WatermarkItem> getItemsForFirstImage() {
        if (imagePaths.size() == 0 || watermarkItems.size() == 0) {
            return watermarkItems;
        }

        try {
            ImageInfo info = ImageLoader.readPhotoInfo(imagePaths.get(0));

            return resolveItems(new Dimension(info.getWidth(), info.getHeight()));

        } catch (Exception ex) {
            return this.watermarkItems;
        }
    }

    /**
     * Flattens groups into the parts returned by split for the given size. Other items are the
     * same instances as in the template.
     */
    public List<WatermarkItem> resolveItems(Dimension size) {
        Vector<WatermarkItem> items = new Vector<>();

        for (WatermarkItem item : watermarkItems) {
            if (item instanceof GroupedWatermarkItem) {
                items.addAll(((GroupedWatermarkItem)item).split(size));
            }
            else {
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Writes in this order: version 1, items, number of pictures with changes, then each key and
     * its change list written against the items, then settings. readState depends on this order.
     */
    public void writeState(OutputStream stream) throws IOException {
        // Closing the ObjectOutputStream also closes the stream it was given.
        try (ObjectOutputStream outStream = new ObjectOutputStream(stream)) {
            outStream.writeInt(1);

            WatermarkLoader.writeItems(outStream, watermarkItems);

            outStream.writeInt(pairsByPath.size());

            for (var entry : pairsByPath.entrySet()) {
                outStream.writeObject(entry.getKey());

                // Changes are written relative to the template list, which lets readState attach
                // them to the newly read items.
                entry.getValue().writeItems(outStream, watermarkItems);
            }

            settings.writeState(outStream);
        }
    }

    /**
     * Reads the format written by writeState, through a stream that limits which classes may be
     * read.
     */
    public void readState(InputStream stream) throws IOException, ClassNotFoundException {
        try (ObjectInputStream inStream = new ClassFilteringInputStream(stream)) {
            int version = inStream.readInt();

            // Only version 1 is accepted.
            if (version != 1) {
                throw new IllegalArgumentException(STRINGS[6] + version);
            }

            WatermarkItem[] items = WatermarkLoader.readItems(inStream);

            if (items == null) {
                throw new IllegalArgumentException(STRINGS[3]);
            }
            else {
                // This fires item events, and does nothing when the read items equal the current
                // ones.
                replaceItems(Arrays.asList(items));
            }

            // replaceItems keeps old changes when the items are equal, so they are cleared here
            // explicitly before the stored ones are read.
            clearPairs();

            int size = inStream.readInt();

            while (--size >= 0) {
                String key = (String) inStream.readObject();

                WatermarkItemList pairs = new WatermarkItemList();

                // Each change list is resolved against the items just read, not against
                // watermarkItems.
                pairs.readItems(inStream, Arrays.asList(items));

                pairsByPath.put(key, pairs);
            }

            settings.readState(inStream);
        }
    }

    /**
     * Keeps the running state visible for at least 4000 ms, but only in mode 2 without debug. For
     * example, a run that started 1500 ms ago waits another 2500 ms.
     */
    protected void finishAfterDelay(ConditionList fails) {
        long diff = 4000; // minimum duration of the state in ms

        diff -= System.currentTimeMillis() - startTime; // discounted the already gone duration

        if (diff <= 0 || FontLicense.getMode() != 2 || MainWindowBase.debug) {
            // raise state changed to finished
            dispatchState(new TaskEvent(this, 2, fails));
        } else {
            // A java.util.Timer runs the task on its own thread, not on the Swing event thread.
            Timer timer = new Timer();

            timer.schedule(new EventTimerTask(this, fails), diff);
        }
    }

    protected void onFinished() {
        dispatchState(new TaskEvent(this, 4));
    }

    // events --------------

    public void addListener(WatermarkListener listener) {
        listeners.add(listener);
    }

    public void removeListener(WatermarkListener listener) {
        listeners.remove(listener);
    }

    /**
     * fireEvent is for item and path changes, and dispatchState is for the batch task state.
     */
    void fireEvent(ItemsChangedEvent event) {
        listeners.forEach(listener -> listener.onItemsChanged(event));
    }

    public void dispatchState(TaskEvent event) {
        listeners.forEach(listener -> listener.onTaskChanged(event));
    }

    /**
     * Both postEvent overloads wrap the payload in an ItemsChangedEvent of the given type.
     */
    void postEvent(int type, Vector<OrderedLabel> adds) {
        fireEvent(new ItemsChangedEvent(this, type, adds));
    }

    void postEvent(int type, List<WatermarkItem> items) {
        fireEvent(new ItemsChangedEvent(this, type, items));
    }

    public static void setStringTable(String[] table) {
        stringTable = table;
    }

    public static String[] getStringTable() {
        return stringTable;
    }

    /**
     * Reads the sizes of the pictures in the background: true when they differ enough that the items
     * are better scaled to each picture (auto-scale).
     */
    private static class ScanWorker extends SwingWorker<Boolean, Void> {
        private final WatermarkManager manager;
        private final String[] paths;

        ScanWorker(WatermarkManager manager, String[] paths) {
            this.manager = manager;
            this.paths = paths;
        }

        @Override
        protected Boolean doInBackground() {
            double smallest = Double.MAX_VALUE, largest = 0;
            for (String path : paths) {
                if (isCancelled())
                    break;
                try {
                    ImageInfo info = ImageLoader.readPhotoInfo(path);
                    // The smaller side of each picture is compared, so portrait and landscape
                    // pictures of one size count as equal.
                    double side = Math.min(info.getWidth(), info.getHeight());
                    // Pictures reporting a zero or negative size are skipped.
                    if (side <= 0)
                        continue;
                    smallest = Math.min(smallest, side);
                    largest = Math.max(largest, side);
                    // Stops at the first spread of more than 20%. For example, 1000 and 1250 give
                    // 1250 > 1200, so true, while 1000 and 1150 keep scanning.
                    if (largest > smallest * 1.2)
                        return true;
                } catch (Exception e) {
                    // a picture that cannot be read does not count
                }
            }
            return false;
        }

        @Override
        protected void done() {
            Boolean result;
            try {
                // get() throws when the scan was cancelled or failed, and both cases are treated
                // as false.
                result = get();
            } catch (Exception e) {
                result = false;
            }
            // done() runs on the Swing event thread, so the cache, the reset of scanWorker and
            // event 11 happen there.
            manager.scanResult = result;
            manager.scanWorker = null;
            manager.fireEvent(new ItemsChangedEvent(manager, 11, null, null, result));
        }
    }
}
