/*
 * Marks a receiver value that can also hand out a KotlinType through simpleType.
 */
package app.descriptor

import kotlin.reflect.jvm.internal.impl.resolve.scopes.receivers.ReceiverValue as Acquisition
import kotlin.reflect.jvm.internal.impl.types.KotlinType

interface SimpleTypeProvider : Acquisition {
    val simpleType: KotlinType
}
