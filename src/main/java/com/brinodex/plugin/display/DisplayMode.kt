/*
 * Four display choices, with ordinals following the declared order from `Full` through `Frame`.
 */
package com.brinodex.plugin.display

enum class DisplayMode {
    Full, Grid, Retical, Frame
}
