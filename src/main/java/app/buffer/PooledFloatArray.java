/*
 * Wraps a float array borrowed from one static pool that all instances share, capped at 2000
 * elements per array and 2000 * 1024 in total. Only FloatArrayFactory can create instances, and
 * finalize hands the array back when the wrapper is collected.
 */
package app.buffer;

public class PooledFloatArray {
    private static final FloatArrayPool pool = new FloatArrayPool(2000, 2000 * 1024);
    private float[] data;

    private PooledFloatArray(int size) {
        data = pool.take(size);
    }

    float[] getData() {
        return data;
    }

    public int size() {
        if (data == null) {
            return 0;
        }
        return data.length;
    }

    public void resize(int newSize) {
        if (size() == newSize) {
            return;
        }
        // Contents are not carried over: the old array returns to the pool and an unrelated array
        // of newSize is taken.
        pool.recycle(data);
        data = pool.take(newSize);
    }

    @Override
    protected void finalize() throws Throwable {
        pool.recycle(data);
        super.finalize();
    }

    public static class FloatArrayFactory {
        int size;

        public FloatArrayFactory(int size) {
            this.size = size;
        }

        public PooledFloatArray create() {
            return new PooledFloatArray(size);
        }

    }
}
