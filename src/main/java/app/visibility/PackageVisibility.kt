/*
 * A singleton package Visibility that normalizes to Protected.
 */
package app.visibility

import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility

object PackageVisibility : Visibility("package", false) {
    override fun normalize(): Visibility = Visibilities.Protected.INSTANCE

    /**
     * 0 for this same object, 1 against any private visibility, -1 for all others.
     */
    override fun compareTo(visibility: Visibility): Int? = if (this === visibility) 0 else if (Visibilities.INSTANCE.isPrivate(visibility)) 1 else -1

    override fun getInternalDisplayName() = "public/*package*/"
}
