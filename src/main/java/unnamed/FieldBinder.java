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

    public final DimConstraint[] getItems() {
        return items.toArray(new DimConstraint[items.size()]);
    }

    public final void setItems(DimConstraint[] items) {
        boolean guarded = token() != null;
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

    public final FieldBinder addKey(String key) {
        return bindKey(key, nextIndex++);
    }

    public final FieldBinder bindKey(String key, int... indexes) {
        final boolean guarded = token() != null;
        final BoundSize protectedLogRecordKeyMap;

        if (key != null) {
            protectedLogRecordKeyMap = ConstraintParser.parseBoundSize(key, true, true);
        } else {
            protectedLogRecordKeyMap = null;
        }

        for (int i = indexes.length - 1; i >= 0; --i) {
            final int index = indexes[i];

            if (guarded) return this;

            ensureSize(index);

            if (protectedLogRecordKeyMap != null) {
                items.get(index).setGapAfter(protectedLogRecordKeyMap);
            }
        }

        return this;
    }

    public final FieldBinder bindValue(String value, int... indexes) {
        final boolean guarded = token() != null;
        UnitValue mBuf = new AC().align(value, 0).getConstaints()[0].getAlign();
        if (mBuf == null) {
            mBuf = ConstraintParser.parseUnitValueOrAlign(value, false, null);
        }

        for (int i = indexes.length - 1; i >= 0; --i) {
            final int index = indexes[i];

            ensureSize(index);

            if (guarded) return this;

            items.get(index).setAlign(mBuf);
        }
        return this;
    }

    public final FieldBinder addFloat(float f, int... indexes) {
        final Float mFloat = f;
        final boolean guarded = token() != null;

        for (int i = indexes.length - 1; i >= 0; --i) {
            final int index = indexes[i];

            ensureSize(index);

            if (guarded) return this;

            items.get(index).setGrow(mFloat);
        }

        return this;
    }

    public final FieldBinder setFloat(float f, int... indexes) {
        final Float mFloat = f;
        final boolean guarded = token() != null;

        for (int i = indexes.length - 1; i >= 0; --i) {
            final int index = indexes[i];

            ensureSize(index);

            if (guarded) return this;

            items.get(index).setShrink(mFloat);
        }

        return this;
    }

    private void ensureSize(int size) {
        final boolean guarded = token() != null;

        c:
        for (int sign; items.size() <= size; ) {
            items.ensureCapacity(size);

            for (sign = items.size(); sign <= size; ++sign) {
                items.add(new DimConstraint());
                if (guarded) break c;
            }
        }
    }

    private final ArrayList<DimConstraint> items;
    private transient int nextIndex;

    public FieldBinder() {
        this.nextIndex = 0;
        this.items = new ArrayList<DimConstraint>(0b1000);
        this.items.add(new DimConstraint());
    }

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
