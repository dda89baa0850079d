/*
 * Declares a decode setup of one main and one sub channel, with operations to set polarity and
 * threshold and read the trigger levels.
 */
package app.decode2

import scope.trigger.TriggerLevel

interface DecodeSetup {
    val mainChannel: DecodeChannel

    val subChannel: DecodeChannel

    fun setMainChannel(bus: DecodeChannel)

    fun setSubChannel(bus: DecodeChannel)

    fun setPolarity(decodeChannel: DecodeChannel, index: Int)

    fun setThreshold(decodeChannel: DecodeChannel, value: Double)

    fun getThresholds(): List<TriggerLevel>
}
