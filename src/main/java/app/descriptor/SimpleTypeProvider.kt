package app.descriptor

import kotlin.reflect.jvm.internal.impl.types.a0_2

/**
 * An Acquisition that also exposes a type through simpleType.
 */
interface SimpleTypeProvider : Acquisition {
    val simpleType: a0_2
}
