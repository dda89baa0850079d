/*
 * Two probe types, Vol and Cur, declared as bare constants.
 */
package com.brinodex.vds.launch.automotive

enum class ProbeType {
    Vol, Cur
}
