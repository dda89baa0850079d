package com.brinodex.instr.scope.trigger

/**
 * 示波器 触发相关参数
 */
enum class TriggerChangeType {
    /**
     * Tags the trigger parameter that changed, from Source through EdgeNum.
     */
    Source,
    Modifier,        // 触发方式
    Single,

    SingleCommand,
    Type,            // 触发类型
    Level,           // 触发电平

    HoldOff,

    Time,
    Coupling,

    EdgeNum          // 边沿序号

}
