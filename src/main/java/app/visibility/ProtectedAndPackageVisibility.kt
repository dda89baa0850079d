/*
 * A singleton protected-and-package Visibility that normalizes to Protected.
 */
package app.visibility

import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility

object ProtectedAndPackageVisibility : Visibility("protected_and_package", true) {
    override fun normalize(): Visibility = Visibilities.Protected.INSTANCE

    /**
     * Equal gives 0, Internal gives null rather than an order, private gives 1, anything else -1.
     */
    override fun compareTo(visibility: Visibility): Int? =
        if (this == visibility) 0
        else if (visibility === Visibilities.Internal.INSTANCE) null
        else if (Visibilities.INSTANCE.isPrivate(visibility)) 1 else -1

    override fun getInternalDisplayName() = "protected/*protected and package*/"
}
