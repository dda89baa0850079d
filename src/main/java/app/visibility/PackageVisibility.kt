package app.visibility

import kotlin.reflect.jvm.internal.impl.descriptors.d1_2
import kotlin.reflect.jvm.internal.impl.descriptors.e1_2

object PackageVisibility : e1_2("package", false) {
    override fun d(): e1_2 = d1_2.g_2.c

    /**
     * Never returns null: 0 for this same object, otherwise 1 or -1.
     */
    override fun a(visibility: e1_2): Int? = if (this === visibility) 0 else if (d1_2.a.b(visibility)) 1 else -1

    override fun b() = "public/*package*/"
}
