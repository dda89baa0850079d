/*
 * Holds an int array taken from a static pool that all instances share (2000 elements per array,
 * 2000 * 1024 in total) and returns it to the pool in finalize. IntArrayFactory builds instances
 * of one fixed size, either empty or filled from a source array.
 */
package app.buffer;

public class PooledIntArray {
    private static final IntArrayPool pool = new IntArrayPool(2000, 2000 * 1024);
    private int[] data;

    PooledIntArray(int size) {
        data = pool.take(size);
    }

    public int[] copy() {
        // The copy is a plain allocation outside the pool, so it does not change when the pool
        // later reuses data.
        int[] newData = new int[data.length];
        System.arraycopy(data, 0, newData, 0, newData.length);
        return newData;
    }

    public int[] getData() {
        return data;
    }

    public int size() {
        if (data == null) {
            return 0;
        }
        return data.length;
    }

    /**
     * Requires src.length <= data.length; a longer source makes System.arraycopy throw
     * IndexOutOfBoundsException.
     */
    public void copyFrom(int[] src) {
        int newLen = src.length;
        System.arraycopy(src, 0, data, 0, newLen);
    }

    @Override
    protected void finalize() throws Throwable {
        pool.recycle(data);
        super.finalize();
    }

    public static class IntArrayFactory {
        int size;

        public IntArrayFactory(int size) {
            this.size = size;
        }

        public PooledIntArray create() {
            return new PooledIntArray(size);
        }
        public PooledIntArray createFrom(int[] arr) {
            PooledIntArray pooledIntArray = new PooledIntArray(size);
            pooledIntArray.copyFrom(arr);
            return pooledIntArray;
        }
    }
}
