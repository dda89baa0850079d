package com.brinodex.measure

/** 延时测量的两种类型 */
enum class InterChannelType {
    /**独立*/
    Independent,

    /**关联*/
    Associate
}
