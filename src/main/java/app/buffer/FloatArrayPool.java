/*
 * Caches float arrays of at most maxItemSize elements for reuse, and every operation locks the
 * pool instance. recycle files each array twice, once in arrival order and once in a list sorted
 * by length, adds its length to currentSize, and then calls trim to evict the oldest arrays until
 * the total fits maxTotalSize. take returns a cached array only if its length matches exactly,
 * removing it from both lists, and otherwise allocates a new one.
 */
package app.buffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

class FloatArrayPool {
    protected static final Comparator<float[]> comparator = new Comparator<float[]>() {
        @Override
        public int compare(float[] o1, float[] o2) {
            return o1.length - o2.length;
        }
    };
    private final int maxItemSize;
    private final int maxTotalSize;
    private final LinkedList<float[]> freeArrays = new LinkedList<>();
    private final ArrayList<float[]> arraysBySize = new ArrayList<>();
    private int currentSize = 0;

    FloatArrayPool(int maxItemSize, int maxTotalSize) {
        this.maxItemSize = maxItemSize;
        this.maxTotalSize = maxTotalSize;
    }

    private synchronized void trim() {
        while (currentSize > maxTotalSize) {
            // Eviction starts with the oldest array, because freeArrays keeps recycle order;
            // arraysBySize.remove finds the same array by identity, since arrays use Object
            // equality.
            float[] removed = freeArrays.remove(0);
            arraysBySize.remove(removed);
            currentSize -= removed.length;
        }
    }

    public synchronized float[] take(int size) {
        for (int i = 0; i < arraysBySize.size(); i++) {
            float[] elem = arraysBySize.get(i);
            final int elemLen = elem.length;
            if (elemLen == size) {
                currentSize -= elemLen;
                arraysBySize.remove(i);
                freeArrays.remove(elem);

                return elem;
            }
        }
        return new float[size];
    }

    public synchronized void recycle(float[] array) {
        if (array == null || array.length > maxItemSize) {
            return;
        }

        freeArrays.add(array);
        // Example: for lengths [10, 20, 30], a 25-element array makes binarySearch return -3, so
        // pos becomes 2 and the list stays sorted.
        int pos = Collections.binarySearch(arraysBySize, array, comparator);
        if (pos < 0) {
            pos = -pos - 1;
        }
        arraysBySize.add(pos, array);
        currentSize += array.length;
        trim();
    }
}
