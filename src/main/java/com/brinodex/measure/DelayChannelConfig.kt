/*
 * Holds one side of a delay measurement, made up of the channel, which edge by order, and the edge
 * polarity, and it can be serialized. Equality and the hash use all three fields, so equal configs
 * match as map or set keys.
 */
package com.brinodex.measure

import com.brinodex.measure.algo.Order
import com.brinodex.measure.algo.horizontal.Polarity
import kotlinx.serialization.Serializable

/**
 * Description:
 * 延时测量 用到的数据结构
 */
@Serializable
class DelayChannelConfig(
    /** 通道; 0-3为CH1-CH4，4为Math，5-8为Ref1-Ref4 */
    val channel: Int,
    /**第几个边沿。 Order. */
    val order: Order,
    /** 上升沿/下降沿 */
    val edge: Polarity
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DelayChannelConfig) return false

        if (channel != other.channel) return false
        if (order != other.order) return false
        if (edge != other.edge) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the fields with the usual 31 multiplier, in the same field order that equals
        // uses.
        var result = channel
        result = 31 * result + order.hashCode()
        result = 31 * result + edge.hashCode()
        return result
    }

    override fun toString(): String {
        return "DelayChannelConfig(channel=$channel, order=$order, edge=$edge)"
    }

}
