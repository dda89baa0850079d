/*
 * A trigger threshold with a mutable index and voltage. The companion's count getter always
 * returns 11.
 */
package scope.trigger

interface TriggerLevel {
    companion object {
        val count: Int get() = 11
    }

    var index: Int
    var voltage: Double
    val name: String
    fun convertIndex(value: Int): Int
    fun reset()
    fun setMode(mode: Int)
    fun enable()
    fun setThreshold(threshold: Double)
}
