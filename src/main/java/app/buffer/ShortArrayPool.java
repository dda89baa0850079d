/*
 * Reuses short arrays no longer than maxItemSize, guarded by the pool's monitor. Each recycled
 * array goes to the tail of freeArrays and to its sorted slot in arraysBySize, and its length is
 * added to currentSize. trim then evicts from the head of freeArrays while the total exceeds
 * maxTotalSize. take looks for an array of exactly the requested length and detaches it, or
 * creates a fresh one.
 */
package app.buffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

class ShortArrayPool {
    protected static final Comparator<short[]> comparator = new Comparator<short[]>() {
        @Override
        public int compare(short[] o1, short[] o2) {
            return o1.length - o2.length;
        }
    };
    private final int maxItemSize;
    private final int maxTotalSize;
    private final LinkedList<short[]> freeArrays = new LinkedList<>();
    private final ArrayList<short[]> arraysBySize = new ArrayList<>();
    private int currentSize = 0;

    ShortArrayPool(int maxItemSize, int maxTotalSize) {
        this.maxItemSize = maxItemSize;
        this.maxTotalSize = maxTotalSize;
    }

    private synchronized void trim() {
        while (currentSize > maxTotalSize) {
            short[] removed = freeArrays.remove(0);
            arraysBySize.remove(removed);
            currentSize -= removed.length;
        }
    }

    public synchronized short[] take(int size) {
        for (int i = 0; i < arraysBySize.size(); i++) {
            short[] elem = arraysBySize.get(i);
            final int elemLen = elem.length;
            if (elemLen == size) {
                currentSize -= elemLen;
                // The array is removed by index from the sorted list and by identity from the
                // FIFO, so both lists keep holding the same arrays.
                arraysBySize.remove(i);
                freeArrays.remove(elem);

                return elem;
            }
        }
        return new short[size];
    }

    public synchronized void recycle(short[] array) {
        // Null and oversize arrays are dropped instead of cached, so they never count toward
        // currentSize.
        if (array == null || array.length > maxItemSize) {
            return;
        }

        freeArrays.add(array);
        int pos = Collections.binarySearch(arraysBySize, array, comparator);
        if (pos < 0) {
            pos = -pos - 1;
        }
        arraysBySize.add(pos, array);
        currentSize += array.length;
        trim();
    }
}
