/*
 * Collects per-index DimConstraint settings as a growable list that always keeps at least one
 * entry, much like MigLayout's AC row/column constraints. The gap, align, grow and shrink setters
 * each write into the list and return this, so calls can be chained. Before writing, each setter
 * calls ensureSize so that any index it names exists, filling the gaps with default constraints.
 * gap(String) takes indices from the nextIndex counter, so repeated calls fill 0, 1, 2 in turn.
 * Serialization goes through LayoutUtil's XML form, and readResolve hands back the object that
 * readExternal stored.
 */
package unnamed;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.BoundSize;
import net.miginfocom.layout.ConstraintParser;
import net.miginfocom.layout.DimConstraint;
import net.miginfocom.layout.LayoutUtil;
import net.miginfocom.layout.UnitValue;

public final class FieldBinder implements Externalizable {

    /**
     * Returns a new array on each call, so resizing it leaves the list alone, but its elements are
     * the same DimConstraint objects held here.
     */
    public final DimConstraint[] getItems() {
        return items.toArray(new DimConstraint[items.size()]);
    }

    public final void setItems(DimConstraint[] items) {
        boolean guarded = token() != null;
        // A null or empty argument becomes one default constraint, which keeps the
        // at-least-one-entry rule.
        if (items == null ||
                items.length < 1) {
            items = new DimConstraint[]{new DimConstraint()};
        }
        this.items.clear();
        this.items.ensureCapacity(items.length);
        for (final DimConstraint item : items) {
            this.items.add(item);
            if (guarded) break;
        }
    }

    public final FieldBinder gap(String size) {
        // Post-increment: the first call targets index 0 and moves the counter to 1.
        return gap(size, nextIndex++);
    }

    public final FieldBinder gap(String size, int... indexes) {
        final boolean guarded = token() != null;
        final BoundSize gapAfterSize;

        // A null size still grows the list up to each index but leaves the existing gaps
        // unchanged.
        if (size != null) {
            gapAfterSize = ConstraintParser.parseBoundSize(size, true, true);
        } else {
            gapAfterSize = null;
        }

        // Indices are handled from last to first, so the largest index is usually reached first
        // and the list grows once.
        for (int i = indexes.length - 1; i >= 0; --i) {
            final int index = indexes[i];

            if (guarded) return this;

            ensureSize(index);

            if (gapAfterSize != null) {
                items.get(index).setGapAfter(gapAfterSize);
            }
        }

        return this;
    }

    public final FieldBinder align(String alignment, int... indexes) {
        final boolean guarded = token() != null;
        // Parses the text as an alignment keyword through a throwaway AC, then reads back the
        // value set at index 0.
        UnitValue alignValue = new AC().align(alignment, 0).getConstaints()[0].getAlign();
        if (alignValue == null) {
            // Text that is not a keyword is parsed as a unit value instead.
            alignValue = ConstraintParser.parseUnitValueOrAlign(alignment, false, null);
        }

        for (int i = indexes.length - 1; i >= 0; --i) {
            final int index = indexes[i];

            ensureSize(index);

            if (guarded) return this;

            items.get(index).setAlign(alignValue);
        }
        return this;
    }

    public final FieldBinder grow(float weight, int... indexes) {
        // Boxed once so that every index shares the same Float.
        final Float growWeight = weight;
        final boolean guarded = token() != null;

        for (int i = indexes.length - 1; i >= 0; --i) {
            final int index = indexes[i];

            ensureSize(index);

            if (guarded) return this;

            items.get(index).setGrow(growWeight);
        }

        return this;
    }

    public final FieldBinder shrink(float weight, int... indexes) {
        final Float shrinkWeight = weight;
        final boolean guarded = token() != null;

        for (int i = indexes.length - 1; i >= 0; --i) {
            final int index = indexes[i];

            ensureSize(index);

            if (guarded) return this;

            items.get(index).setShrink(shrinkWeight);
        }

        return this;
    }

    /**
     * Grows the list until index size exists. For example, with one entry and size 3, it adds
     * entries 1, 2 and 3, which makes four.
     */
    private void ensureSize(int size) {
        final boolean guarded = token() != null;

        c:
        for (int index; items.size() <= size; ) {
            items.ensureCapacity(size);

            for (index = items.size(); index <= size; ++index) {
                items.add(new DimConstraint());
                if (guarded) break c;
            }
        }
    }

    /**
     * Final and created with one entry, so itemCount is at least 1 after construction.
     */
    private final ArrayList<DimConstraint> items;
    /**
     * Only the single-argument gap reads and advances this counter.
     */
    private transient int nextIndex;

    public FieldBinder() {
        this.nextIndex = 0;
        this.items = new ArrayList<DimConstraint>(0b1000);
        this.items.add(new DimConstraint());
    }

    /**
     * Swaps the shell that deserialization made for the object that LayoutUtil rebuilt in
     * readExternal, which runs first.
     */
    private Object readResolve() {
        return LayoutUtil.getSerializedObject(this);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException {
        LayoutUtil.setSerializedObject(this, LayoutUtil.readAsXML(in));
    }

    @Override
    public void writeExternal(final ObjectOutput out) throws IOException {
        if (this.getClass() == FieldBinder.class) LayoutUtil.writeAsXML(out, this);
    }

    public int itemCount() {
        return this.items.size();
    }

    private static Object token;

    private static Object token() {
        return token;
    }
}
