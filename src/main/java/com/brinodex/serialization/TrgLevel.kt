/*
 * Serializable trigger-level state: setMode writes the pixel position that index returns, and
 * setThreshold writes the voltage that voltage returns.
 */
package com.brinodex.serialization

import kotlinx.serialization.Serializable
import scope.trigger.TriggerLevel

@Serializable
data class TrgLevel(
    private var source: Int = 0,
    private var pix: Int = 150,
    private var levelVolt: Double = 0.0
) : TriggerLevel {
    override var index: Int
        get() = pix
        set(index) {
        }

    override fun setMode(mode: Int) {
        pix = mode
    }

    override var voltage: Double
        get() = levelVolt
        set(voltage) {
        }

    override val name: String get() = "0"

    override fun convertIndex(index: Int): Int  {
        return 0

    }

    override fun reset() {
    }

    /**
     * Exposes the stored source, which only the constructor sets.
     */
    fun getSource(): Int =source

    override fun enable() {
    }

    override fun setThreshold(threshold: Double) {
        levelVolt =threshold
    }


}
