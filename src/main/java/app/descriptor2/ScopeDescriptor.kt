package app.descriptor2

import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import app.model.descriptor.ScopeHandle

/**
 * Descriptor that wraps a [ScopeHandle].
 */
interface ScopeDescriptor : SourceElement {
    /** The underlying scope instance */
    val scope: ScopeHandle
}
