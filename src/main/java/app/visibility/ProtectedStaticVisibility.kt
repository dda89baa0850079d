package app.visibility

import kotlin.reflect.jvm.internal.impl.descriptors.d1_2
import kotlin.reflect.jvm.internal.impl.descriptors.e1_2

/**
 * Overrides only d and b. Comparison stays with e1_2.
 */
object ProtectedStaticVisibility : e1_2("protected_static", true) {
    override fun d(): e1_2 = d1_2.g_2.c

    override fun b() = "protected/*protected static*/"
}
