/*
 * Holds a short array drawn from a shared static pool (2000 elements per array, 4000 * 1024 in
 * total) and gives it back when slice replaces it and in finalize. ShortArrayFactory.createFrom
 * sizes a new instance to its source and copies the source in.
 */
package app.buffer;

import java.util.Arrays;

public class PooledShortArray {
    private static final ShortArrayPool pool = new ShortArrayPool(2000, 4000 * 1024);
    private short[] data;

    PooledShortArray(int size) {
        data = pool.take(size);
    }

    public short[] copy() {
        return Arrays.copyOf(data, data.length);
    }

    public short[] getData() {
        return data;
    }

    public int size() {
        if (data == null) {
            return 0;
        }
        return data.length;
    }

    public void copyFrom(short[] src) {
        int newLen = src.length;
        // Copies min(src.length, data.length) elements, so a longer source is truncated and a
        // shorter one leaves the tail as it was.
        System.arraycopy(src, 0, data, 0,
            newLen > data.length ? data.length : newLen
        );
    }

    public void slice(int start, int end) {
        if (start < 0 || end > size()) {
            return;
        }
        if (start == 0 && end == size()) {
            return;
        }
        // Example: with size 10, slice(2, 5) takes a 3-element array holding old indices 2 to 4
        // and then recycles the old array.
        int newLen = end - start;
        short[] newData = pool.take(newLen);
        if (newLen >= 0) System.arraycopy(data, start, newData, 0, newLen);
        pool.recycle(data);
        data = newData;
    }

    @Override
    protected void finalize() throws Throwable {
        pool.recycle(data);
        super.finalize();
    }

    public static class ShortArrayFactory {
        @SuppressWarnings("unused")
        public ShortArrayFactory(int size) {
        }

        public PooledShortArray createFrom(short[] arr) {
            PooledShortArray pooledShortArray = new PooledShortArray(arr.length);
            pooledShortArray.copyFrom(arr);
            return pooledShortArray;
        }
    }
}
