package com.brinodex.instr.scope.trigger

/**
 * Window trigger conditions; unlike TimeCondition these carry no str label.
 */
enum class WindowsTimeCondition {
    Enter,  // 进入 ↘
    Exit,   // 退出 ↗
    Equal   // 等于 ≤≥
}
