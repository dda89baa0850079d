package app.descriptor

import kotlin.reflect.jvm.internal.impl.descriptors.d_2
import kotlin.reflect.jvm.internal.impl.types.h0_2

open class ClassDescriptorHolder(
    final override val classDescriptor: d_2,
    original: ClassDescriptorHolder?
) : Acquisition, ClassDescriptorProvider {

    private val descriptor: d_2 = classDescriptor

    override val defaultType: h0_2
        get() = classDescriptor.p()

    /**
     * Equality rests only on the descriptor, so holders of different subclasses wrapping the same
     * descriptor compare equal.
     */
    override fun equals(other: Any?): Boolean = this.classDescriptor == (other as? ClassDescriptorHolder)?.classDescriptor

    override fun hashCode(): Int = this.classDescriptor.hashCode()

    override fun toString(): String = "Class{${defaultType}}"
}
