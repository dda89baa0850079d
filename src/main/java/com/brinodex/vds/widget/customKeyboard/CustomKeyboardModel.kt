/*
 * Lists the custom keyboard's two input modes, text and number.
 */
package com.brinodex.vds.widget.customKeyboard

enum class CustomKeyboardModel{
    Text,Number
}
