package app.descriptor2

import kotlin.reflect.jvm.internal.impl.descriptors.s0_2
import app.model.descriptor.ScopeHandle

/**
 * Descriptor that wraps a [ScopeHandle].
 */
interface ScopeDescriptor : s0_2 {
    /** The underlying scope instance */
    val scope: ScopeHandle
}
