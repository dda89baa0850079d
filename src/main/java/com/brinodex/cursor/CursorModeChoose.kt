/*
 * Picks whether cursors are placed manually or automatically.
 */
package com.brinodex.cursor

/**
 * 光标模式：手动、自动
 */
enum class CursorModeChoose {
    Manual,
    Auto;
}
