package com.brinodex.vds.launch.scope

/**
 * Null is an ordinary entry and is not a Kotlin null reference.
 */
enum class Mode {
    Real,
    Demo,
    Null,
}
