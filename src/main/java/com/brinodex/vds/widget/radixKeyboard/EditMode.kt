/*
 * Lists the radix keyboard's three edit modes: radix, number and baud.
 */
package com.brinodex.vds.widget.radixKeyboard

enum class EditMode{
    Radix,Number,Baud
}
