/*
 * Chooses whether the cursor info area stays put or follows a line.
 */
package com.brinodex.cursor

/**
 * 光标信息区域位置
 */
enum class CursorInfoPosition {
    Local,
    FollowLine    // 随选择的光标移动
}
