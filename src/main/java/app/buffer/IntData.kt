/*
 * PooledIntArray subclass whose Builder only passes its stored Int to the constructor.
 */
package app.buffer

class IntData(s: Int) : PooledIntArray(s) {

    override fun getData(): IntArray {
        return super.getData()
    }

    class Builder(
        private val value: Int
    ) {
        fun build(): IntData {
            return IntData(value)
        }
    }
}
