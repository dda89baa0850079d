/*
 * Names each cursor configuration setting kind that can be read or changed.
 */
package com.brinodex.cursor

/**
 * 设备光标配置类型
 */
enum class CursorConfigsType {
    Switch,
    Mode,
    Window,
    InfoPosition,
    ManualSource,
    Type,
    Line,
    TraceX1Source,
    TraceX2Source,
    XUnits,
    YUnits
}
