/*
 * Two coupling choices, DC and AC, declared as bare constants.
 */
package com.brinodex.vds.launch.automotive

enum class Couple{
    DC,
    AC
}
