/*
 * Wraps a ClassDescriptor as a receiver value whose type is the class's default type. Equality and
 * hashing depend only on the wrapped descriptor, so two holders for the same class are
 * interchangeable as map keys.
 */
package app.descriptor

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.scopes.receivers.ReceiverValue as Acquisition
import kotlin.reflect.jvm.internal.impl.types.SimpleType

open class ClassDescriptorHolder(
    final override val classDescriptor: ClassDescriptor,
    original: ClassDescriptorHolder?
) : Acquisition, ClassDescriptorProvider {

    private val descriptor: ClassDescriptor = classDescriptor

    val defaultType: SimpleType
        get() = classDescriptor.defaultType

    override fun getType(): SimpleType = defaultType

    /**
     * Anything that is not a holder gives null on the right side, which never equals the non-null
     * descriptor.
     */
    override fun equals(other: Any?): Boolean = this.classDescriptor == (other as? ClassDescriptorHolder)?.classDescriptor

    override fun hashCode(): Int = this.classDescriptor.hashCode()

    override fun toString(): String = "Class{${defaultType}}"
}
