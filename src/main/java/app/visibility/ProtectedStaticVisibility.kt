package app.visibility

import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility

/**
 * Overrides only normalize and getInternalDisplayName. Comparison stays with Visibility.
 */
object ProtectedStaticVisibility : Visibility("protected_static", true) {
    override fun normalize(): Visibility = Visibilities.Protected.INSTANCE

    override fun getInternalDisplayName() = "protected/*protected static*/"
}
