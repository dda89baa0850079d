/*
 * A serializable measurement item that pairs a channel with a measurement type stored by its enum
 * name. The MeasureType object is looked up from MeasureType.all on construction and is not
 * serialized. Equality uses only the channel and the name.
 */
package com.brinodex.measure

import com.brinodex.measure.result.MeasureType
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
class MeasureItemChannel(
    val channel: Int,
    val enumName: String
) : MeasureItem() {

    constructor(channel: Int, type: MeasureType) : this(channel, type.enumName)

    /**
     * The !! throws if no type in MeasureType.all has this enumName, so deserialized names must
     * match a known type.
     */
    @Transient
    val type = MeasureType.all.firstOrNull { it.enumName == enumName }!!

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MeasureItemChannel) return false

        if (channel != other.channel) return false
        if (enumName != other.enumName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = channel
        result = 31 * result + enumName.hashCode()
        return result
    }

    override fun toString(): String {
        return "MeasureItemChannel(channel=$channel, enumName=$enumName)"
    }

}
