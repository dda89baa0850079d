/*
 * Immutable width and height pair with value equality and a WxH string form.
 */
package app.ui

class Size(val width: Int, val height: Int) {
    override fun equals(obj: Any?): Boolean {
        if (obj == null) {
            return false
        }
        return if (this === obj) {
            true
        } else (obj is Size
                && this.width == obj.width
                && this.height == obj.height)
    }

    override fun hashCode(): Int {
        // Width is rotated by 16 bits before the XOR: width 1 and height 2 give 65536 xor 2 =
        // 65538.
        return this.height xor (this.width shl 16 or (this.width ushr 16))
    }

    override fun toString(): String {
        return "${this.width}x${this.height}"
    }
}
