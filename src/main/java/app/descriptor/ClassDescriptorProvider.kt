/*
 * Marks a receiver value that can also hand out the ClassDescriptor it stands for.
 */
package app.descriptor

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.scopes.receivers.ReceiverValue as Acquisition

interface ClassDescriptorProvider : Acquisition {
    val classDescriptor: ClassDescriptor
}
