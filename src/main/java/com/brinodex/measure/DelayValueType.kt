package com.brinodex.measure

/** 选择列表(Time、Duty) */
enum class DelayValueType {
    /** 选择列表:Time。通道之间的时间差，或自身通道在第一个触发沿到第二个触发沿之间的时间差 */
    Time,

    /** 选择列表:Duty。*/
    Duty
}
