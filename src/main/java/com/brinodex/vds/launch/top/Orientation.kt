/*
 * Names the two horizontal sides, Left and Right, as plain enum constants.
 */
package com.brinodex.vds.launch.top

enum class Orientation {
    Left, Right
}
