package com.brinodex.util.units

/**
 * 精度类型
 */
enum class PrecisionType {
    /**
     * Entry order sets each ordinal, so reordering changes ordinal values.
     */
    KeepValidNumbers,//保留有效位数
    KeepDecimalPlaces,//保留小数点
    Minimalism,//最简形式
}
