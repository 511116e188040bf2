/*
 * Declares a keyed reader and writer for Parcel data, which subclasses implement. Writing opens
 * each field with beginEntry(key), writes its values and ends with closeEntry. Reading looks for a
 * key with readEntry, then reads the same values in the order they were written. slice gives a
 * nested reader or writer for a group of entries.
 */
package app.parcel;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

public abstract class ParcelWriterBase {
    /**
     * Reflection methods are cached by name, and parcelQualifiers maps names to classes. The
     * constructor stores the caller's maps by reference.
     */
    protected final ArrayMap<String, Method> readMethods;
    protected final ArrayMap<String, Method> writeMethods;
    protected final ArrayMap<String, Class> parcelQualifiers;

    public ParcelWriterBase(ArrayMap<String, Method> readMethods,
                            ArrayMap<String, Method> writeMethods,
                            ArrayMap<String, Class> parcelQualifiers) {
        this.readMethods = readMethods;
        this.writeMethods = writeMethods;
        this.parcelQualifiers = parcelQualifiers;
    }

    public abstract void beginEntry(int key);

    public abstract void closeEntry();

    public abstract ParcelWriterBase slice();

    public abstract boolean readBoolean();

    public abstract byte[] readByteArray();

    public abstract CharSequence readCharSequence();

    public abstract boolean readEntry(int key);

    public abstract int readInt();

    public abstract <T extends Parcelable> T readParcelable();

    public abstract String readString();

    public abstract void writeBoolean(boolean data);

    public abstract void writeByteArray(byte[] data);

    public abstract void writeCharSequence(CharSequence data);

    public abstract void writeInt(int data);

    public abstract void writeParcelable(Parcelable data);

    public abstract void writeString(String data);
}
