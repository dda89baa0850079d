/*
 * Pools int arrays of up to maxItemSize elements under the instance lock. recycle stores an array
 * in a FIFO list and in a length-ordered list, adds its elements to currentSize, and then has trim
 * evict from the FIFO head until currentSize is at most maxTotalSize. take returns a stored array
 * only when its length equals the request, removing it from both lists and from the count, and
 * otherwise allocates one.
 */
package app.buffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

class IntArrayPool {
    private static final Comparator<int[]> comparator = new Comparator<int[]>() {
        @Override
        public int compare(int[] o1, int[] o2) {
            return o1.length - o2.length;
        }
    };
    private final int maxItemSize;
    private final int maxTotalSize;
    private final LinkedList<int[]> freeArrays = new LinkedList<>();
    private final ArrayList<int[]> arraysBySize = new ArrayList<>();
    private int currentSize = 0;

    IntArrayPool(int maxItemSize, int maxTotalSize) {
        this.maxItemSize = maxItemSize;
        this.maxTotalSize = maxTotalSize;
    }

    private synchronized void trim() {
        while (currentSize > maxTotalSize) {
            int[] removed = freeArrays.remove(0);
            arraysBySize.remove(removed);
            currentSize -= removed.length;
        }
    }

    synchronized int[] take(int size) {
        for (int i = 0; i < arraysBySize.size(); i++) {
            int[] elem = arraysBySize.get(i);
            final int elemLen = elem.length;
            // A longer cached array never matches, so the caller always gets an array whose length
            // is exactly size.
            if (elemLen == size) {
                currentSize -= elemLen;
                arraysBySize.remove(i);
                freeArrays.remove(elem);

                return elem;
            }
        }
        return new int[size];
    }

    synchronized void recycle(int[] array) {
        if (array == null || array.length > maxItemSize) {
            return;
        }
        freeArrays.add(array);
        int pos = Collections.binarySearch(arraysBySize, array, comparator);
        // A negative result encodes the insertion point as -(point) - 1; if an equal length
        // already exists, its index is used, and inserting there also keeps the order.
        if (pos < 0) {
            pos = -pos - 1;
        }
        arraysBySize.add(pos, array);
        currentSize += array.length;
        trim();
    }
}
