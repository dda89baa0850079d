/*
 * Timebase state from ScopeSnapshot, plus a mutable position and window and a delay setter.
 */
package com.brinodex.instr.scope

import scope.core.ScopeSnapshot

interface TimebaseControl : ScopeSnapshot {
    // 内存深度
    override val memoryDepth: Long

    // 当前水平偏移值
    var position: Int

    // 设置水平偏移
    fun setDelay(value: Long)

    // 时间轴窗口
    var window: Long
}
