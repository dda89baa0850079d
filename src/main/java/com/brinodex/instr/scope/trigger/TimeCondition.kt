package com.brinodex.instr.scope.trigger

/**
 * 通用时间条件：小于/大于/等于/不等于
 */
enum class TimeCondition(val str: String) {
    /**
     * str is the comparison symbol shown for each of these conditions.
     */
    LessThan("<"),        // 小于
    MoreThan(">"),        // 大于
    Equal("="),           // 等于
    NotEqual("≠")         // 不等于
}
