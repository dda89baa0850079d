/*
 * A single-method functional interface, so a lambda can supply the string transformation.
 */
package com.brinodex.vds.launch.automotive

fun interface StringMapper {
    fun transform(text: String): String
}
