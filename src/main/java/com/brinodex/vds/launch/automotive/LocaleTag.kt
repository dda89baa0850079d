/*
 * Converts a Locale to its language tag with hyphens turned into underscores, e.g. en-US becomes
 * en_US.
 */
package com.brinodex.vds.launch.automotive

import java.util.Locale

fun Locale.toLocaleTag(): String = toUnderscoreLanguageTag()

private fun Locale.toUnderscoreLanguageTag(): String =
    toLanguageTag().replace("-", "_")
