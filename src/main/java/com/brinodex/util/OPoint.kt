/*
 * Immutable integer point with value equality; both coordinates default to 0.
 */
package com.brinodex.util

data class OPoint(val x: Int=0, val y:Int=0)
