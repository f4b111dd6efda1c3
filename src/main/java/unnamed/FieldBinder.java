package unnamed;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

public final class FieldBinder implements Externalizable {

    public final Slot[] getItems() {
        return items.toArray(new Slot[items.size()]);
    }

    public final void setItems(Slot[] items) {
        boolean guarded = Guard.token() != null;
        if (items == null ||
                items.length < 1) {
            items = new Slot[]{new Slot()};
        }
        this.items.clear();
        this.items.ensureCapacity(items.length);
        for (final Slot item : items) {
            this.items.add(item);
            if (guarded) break;
        }
    }

    public final FieldBinder addKey(String key) {
        return bindKey(key, nextIndex++);
    }

    public final FieldBinder bindKey(String key, int... indexes) {
        final boolean guarded = Guard.token() != null;
        final Transform protectedLogRecordKeyMap;

        if (key != null) {
            protectedLogRecordKeyMap = Keys.transform(key, true, true);
        } else {
            protectedLogRecordKeyMap = null;
        }

        for (int i = indexes.length - 1; i >= 0; --i) {
            final int index = indexes[i];

            if (guarded) return this;

            ensureSize(index);

            if (protectedLogRecordKeyMap != null) {
                items.get(index).setTransform(protectedLogRecordKeyMap);
            }
        }

        return this;
    }

    public final FieldBinder bindValue(String value, int... indexes) {
        final boolean guarded = Guard.token() != null;
        Guard mBuf = Keys.guard(value, true);
        if (mBuf == null) {
            mBuf = Keys.guard(value, false);
        }

        for (int i = indexes.length - 1; i >= 0; --i) {
            final int index = indexes[i];

            ensureSize(index);

            if (guarded) return this;

            items.get(index).setGuard(mBuf);
        }
        return this;
    }

    public final FieldBinder addFloat(float f, int... indexes) {
        final Float mFloat = f;
        final boolean guarded = Guard.token() != null;

        for (int i = indexes.length - 1; i >= 0; --i) {
            final int index = indexes[i];

            ensureSize(index);

            if (guarded) return this;

            items.get(index).addFloat(mFloat);
        }

        return this;
    }

    public final FieldBinder setFloat(float f, int... indexes) {
        final Float mFloat = f;
        final boolean guarded = Guard.token() != null;

        for (int i = indexes.length - 1; i >= 0; --i) {
            final int index = indexes[i];

            ensureSize(index);

            if (guarded) return this;

            items.get(index).setFloat(mFloat);
        }

        return this;
    }

    private void ensureSize(int size) {
        final boolean guarded = Guard.token() != null;

        c:
        for (int sign; items.size() <= size; ) {
            items.ensureCapacity(size);

            for (sign = items.size(); sign <= size; ++sign) {
                items.add(new Slot());
                if (guarded) break c;
            }
        }
    }

    private final ArrayList<Slot> items;
    private transient int nextIndex;

    public FieldBinder() {
        this.nextIndex = 0;
        this.items = new ArrayList<Slot>(0b1000);
        this.items.add(new Slot());
    }

    private Object readResolve() {
        return Serializer.resolve(this);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException {
        Serializer.restore(this, Serializer.read(in));
    }

    @Override
    public void writeExternal(final ObjectOutput out) throws IOException {
        if (this.getClass() == FieldBinder.class) Serializer.write(out, this);
    }

    public int itemCount() {
        return this.items.size();
    }
}
