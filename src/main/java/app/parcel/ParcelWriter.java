/*
 * Writes and reads keyed entries in a Parcel. beginEntry closes any open entry, then writes a zero
 * length placeholder and the key. closeEntry later patches in the entry's byte length. readEntry
 * walks these headers from readOffset toward endPosition, using each length to jump to the next
 * header. The typed read and write methods pass straight through to the parcel at its current
 * position.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

public class ParcelWriter extends ParcelWriterBase {
    public final Parcel parcel;
    /**
     * Maps each entry key to the parcel offset of its length placeholder.
     */
    public final SparseIntArray positions = new SparseIntArray();
    public final int startPosition;
    public final int endPosition;
    public final String prefix;
    /**
     * -1 means no entry has been begun yet.
     */
    public int currentMark = -1;
    public int readOffset = 0;
    /**
     * Key of the last header read; -1 before any header is read.
     */
    public int currentKey = -1;

    public ParcelWriter(Parcel parcel) {
        // By default the reader range runs from the current position to the end of the data.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<String, Method>(),
                new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
    }

    public ParcelWriter(Parcel parcel, int position, int endPosition, String prefix,
                        ArrayMap<String, Method> readMethods,
                        ArrayMap<String, Method> writeMethods,
                        ArrayMap<String, Class> parcelQualifiers) {
        super(readMethods, writeMethods, parcelQualifiers);
        this.parcel = parcel;
        this.startPosition = position;
        this.endPosition = endPosition;
        this.readOffset = startPosition;
        this.prefix = prefix;
    }

    @Override
    public void beginEntry(int key) {
        // Closing first gives the previous entry its length before the new header is written.
        closeEntry();
        currentMark = key;
        positions.put(key, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(key);
    }

    @Override
    public void closeEntry() {
        if (currentMark >= 0) {
            // Write the entry's length into the placeholder at its start.
            int position = positions.get(currentMark);
            int newPosition = parcel.dataPosition();
            parcel.setDataPosition(position);
            // The length counts from the placeholder, so it includes the 8 header bytes: an entry
            // holding one int has length 12.
            parcel.writeInt(newPosition - position);
            parcel.setDataPosition(newPosition);
        }
    }

    @Override
    public ParcelWriterBase slice() {
        // A nested writer on the same parcel starts here and ends at readOffset if reading has
        // moved, otherwise at this writer's end; the prefix grows by two spaces.
        return new ParcelWriter(parcel, parcel.dataPosition(), readOffset == startPosition ? endPosition : readOffset, prefix + "  ", readMethods, writeMethods, parcelQualifiers);
    }

    @Override
    public boolean readBoolean() {
        return parcel.readInt() != 0;
    }

    @Override
    public byte[] readByteArray() {
        int length = parcel.readInt();
        if (length < 0) {
            // A length of -1 is how writeByteArray marks null.
            return null;
        }
        byte[] value = new byte[length];
        parcel.readByteArray(value);
        return value;
    }

    @Override
    public CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    @Override
    public boolean readEntry(int key) {
        while (readOffset < endPosition) {
            // On a match the parcel sits just after that entry's header, ready to read its value.
            if (currentKey == key) {
                return true;
            } else if (String.valueOf(currentKey).compareTo(String.valueOf(key)) <= 0) {
                // Keys are compared by their decimal string form.
                parcel.setDataPosition(readOffset);
                int length = parcel.readInt();
                currentKey = parcel.readInt();
                // For entries keyed 1 then 2, readEntry(2) compares "-1" with "2", reads key 1 and
                // skips its length, then reads key 2 and returns true.
                readOffset += length;
            } else {
                // The scan stops once the current key sorts after the requested one as a string;
                // current key 9 and requested key 10 gives false, since "9" sorts after "10".
                return false;
            }
        }
        return currentKey == key;
    }

    @Override
    public int readInt() {
        return parcel.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        // Parcelable classes are resolved with this class's class loader.
        ClassLoader classLoader = ParcelWriter.class.getClassLoader();
        return parcel.readParcelable(classLoader);
    }

    @Override
    public String readString() {
        return parcel.readString();
    }

    @Override
    public void writeBoolean(boolean data) {
        parcel.writeInt(data ? 1 : 0);
    }

    @Override
    public void writeByteArray(byte[] data) {
        if (data != null) {
            parcel.writeInt(data.length);
            parcel.writeByteArray(data);
        } else {
            // -1 marks null, as readByteArray expects.
            parcel.writeInt(-1);
        }
    }

    @Override
    public void writeCharSequence(CharSequence data) {
        TextUtils.writeToParcel(data, parcel, 0);
    }

    @Override
    public void writeInt(int data) {
        parcel.writeInt(data);
    }

    @Override
    public void writeParcelable(Parcelable data) {
        parcel.writeParcelable(data, 0);
    }

    @Override
    public void writeString(String data) {
        parcel.writeString(data);
    }
}
