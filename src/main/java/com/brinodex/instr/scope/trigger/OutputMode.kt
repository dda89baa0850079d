/*
 * Eight outcomes, four for going true and four mirrored for false.
 */
package com.brinodex.instr.scope.trigger

/**
 * 输出模式
 */
enum class OutputMode {
    GoesTrue,
    TrueGreater,
    TrueLess,
    TrueEqual,
    GoesFalse,
    FalseGreater,
    FalseLess,
    FalseEqual
}
