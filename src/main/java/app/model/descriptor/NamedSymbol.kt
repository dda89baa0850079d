/*
 * Describes a scope handle that reports its own Name.
 */
package app.model.descriptor

import kotlin.reflect.jvm.internal.impl.name.Name

interface NamedSymbol : ScopeHandle {
    fun getName(): Name
}
