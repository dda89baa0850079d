/*
 * Describes the modifiers a symbol can carry: abstract, final, expect, and a Visibility.
 */
package app.model.descriptor

import kotlin.reflect.jvm.internal.impl.descriptors.Visibility

interface VisibleDescriptor : ScopeHandle {
    fun isAbstract(): Boolean
    fun isFinal(): Boolean
    fun isExpect(): Boolean
    fun getVisibility(): Visibility
}
