package app.descriptor

import kotlin.reflect.jvm.internal.impl.descriptors.d_2

/**
 * An Acquisition that also exposes classDescriptor; ClassDescriptorHolder implements it.
 */
interface ClassDescriptorProvider : Acquisition {
    val classDescriptor: d_2
}
