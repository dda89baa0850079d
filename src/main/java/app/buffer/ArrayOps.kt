/*
 * Extension helpers that work directly on the backing data array of the pooled int, short and
 * float array types. They read and write single elements, iterate with or without indices, sum,
 * map to a list, and pass the float array to a FloatArrayConsumer.
 */
package app.buffer

fun PooledFloatArray.applyFloatData(helper: FloatArrayConsumer) {
    helper.consume(data)
}

fun PooledIntArray.forEachInt(action: (Int) -> Unit) {
    data.forEach(action)
}

inline fun PooledShortArray.forEachIndexedShort(action: (Int, Short) -> Unit) {
    data.forEachIndexed(action)
}

inline fun PooledIntArray.forEachIndexedInt(action: (Int, Int) -> Unit) {
    data.forEachIndexed(action)
}

/**
 * An index outside the array throws, as plain array access does; setIntAt and setFloatAt behave
 * the same.
 */
fun PooledIntArray.getIntAt(i: Int) = data[i]

fun PooledShortArray.getShortAt(i: Int) = data[i]

fun PooledIntArray.sumInts(): Int {
    return data.sum()
}

// True when the data is null or empty.
fun PooledIntArray.isNotEmptyData(): Boolean {
    return data == null || data.isEmpty()
}

inline fun <R> PooledShortArray.mapShorts(crossinline transform: (Short) -> R): List<R> {
    return data.map(transform)
}

fun PooledIntArray.setIntAt(i: Int, value: Int) {
    data[i] = value
}

fun PooledFloatArray.setFloatAt(i: Int, value: Float) {
    data[i] = value
}
