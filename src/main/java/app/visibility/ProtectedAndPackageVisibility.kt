package app.visibility

import kotlin.reflect.jvm.internal.impl.descriptors.d1_2
import kotlin.reflect.jvm.internal.impl.descriptors.e1_2

object ProtectedAndPackageVisibility : e1_2("protected_and_package", true) {
    override fun d(): e1_2 = d1_2.g_2.c

    override fun a(visibility: e1_2): Int? =
        if (this == visibility) 0
        else if (visibility === d1_2.b_2.c) null
        else if (d1_2.a.b(visibility)) 1 else -1

    override fun b() = "protected/*protected and package*/"
}
