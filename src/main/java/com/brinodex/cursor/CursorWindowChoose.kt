/*
 * Tells whether the cursor is in the main or extension window.
 */
package com.brinodex.cursor

/**
 * 光标当前所在窗口类型
 */
enum class CursorWindowChoose {
    Main,
    Extension
}
