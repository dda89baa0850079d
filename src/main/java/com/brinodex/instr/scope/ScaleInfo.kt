/*
 * Read-only holder for the ScaleMode that Storage exposes as info.
 */
package com.brinodex.instr.scope

interface ScaleInfo {
    val scale: ScaleMode
}
