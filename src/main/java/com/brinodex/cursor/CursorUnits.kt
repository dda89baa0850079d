/*
 * Unit options for cursor values, including following the channel.
 */
package com.brinodex.cursor

/**
 * 光标单位
 */
enum class CursorUnits {
    FollowChannel,
    Second,
    Hz,
    Percent,
    Degree
}
