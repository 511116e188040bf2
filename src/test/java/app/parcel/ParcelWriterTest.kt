/*
 * Checks that entries written with ParcelWriter read back by key, including a nested slice. It
 * also checks that lookups skip, miss or pass keys as expected. The written helper writes the
 * entries, closes the last one, rewinds the Parcel and returns a fresh reader over it.
 */
package app.parcel

import android.graphics.Point
import android.os.Parcel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParcelWriterTest {
    /** Writes with a ParcelWriter, then rewinds the Parcel and reads it with another. */
    private fun written(write: ParcelWriter.() -> Unit): ParcelWriter {
        val parcel = Parcel.obtain()
        // Only the last open entry is closed here. The test bodies open each new entry without
        // closing the one before.
        ParcelWriter(parcel).apply(write).closeEntry()
        // Rewinding to 0 lets the second ParcelWriter read from the start of what was written.
        parcel.setDataPosition(0)
        return ParcelWriter(parcel)
    }

    @Test
    fun entriesReadBackByKey() {
        val reader = written {
            beginEntry(1); writeInt(7); writeBoolean(true); writeString("Car")
            beginEntry(2); writeByteArray(byteArrayOf(1, 2)); writeCharSequence("Phone"); writeParcelable(Point(3, 4))
            beginEntry(3)
            // The slice writes entry 5 inside entry 3 and closes it itself. Reading it back calls
            // reader.slice() right after readEntry(3).
            slice().apply { beginEntry(5); writeString("inner"); closeEntry() }
            beginEntry(4); writeInt(9)
        }
        assertTrue(reader.readEntry(1))
        assertEquals(7, reader.readInt())
        assertTrue(reader.readBoolean())
        assertEquals("Car", reader.readString())
        assertTrue(reader.readEntry(2))
        assertArrayEquals(byteArrayOf(1, 2), reader.readByteArray())
        assertEquals("Phone", reader.readCharSequence().toString())
        assertEquals(Point(3, 4), reader.readParcelable<Point>())
        assertTrue(reader.readEntry(3))
        val nested = reader.slice()
        assertTrue(nested.readEntry(5))
        assertEquals("inner", nested.readString())
        assertTrue(reader.readEntry(4))
        assertEquals(9, reader.readInt())
    }

    @Test
    fun absentKeysSkippedEntriesAndNullByteArrays() {
        val reader = written {
            beginEntry(1); writeInt(7)
            beginEntry(3); writeByteArray(null)
            beginEntry(4); writeString("last")
        }
        // Reads go in a different order from the writes. Key 2 was never written, so it is false.
        // Key 3 is found past 1. After that, 1 has already been passed and reads false, while 4
        // still lies ahead.
        assertFalse(reader.readEntry(2))
        assertTrue(reader.readEntry(3))
        assertNull(reader.readByteArray())
        assertFalse(reader.readEntry(1))
        assertTrue(reader.readEntry(4))
        assertEquals("last", reader.readString())
        // Key 6 lies past the last entry, so the search ends false.
        assertFalse(reader.readEntry(6))
    }
}
