/*
 * Chooses X cursors, Y cursors or both; CursorLineChoose indexes by it.
 */
package com.brinodex.cursor

/**
 * 光标类型
 */
enum class CursorTypeChoose {
    YAxial,
    XAxial,
    XAndY;

}
