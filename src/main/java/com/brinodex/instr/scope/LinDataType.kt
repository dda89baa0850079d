/*
 * Three LIN data categories, with Invalid first, at ordinal zero.
 */
package com.brinodex.instr.scope

enum class LinDataType {
    Invalid, Standard, Awaken
    ;
}
