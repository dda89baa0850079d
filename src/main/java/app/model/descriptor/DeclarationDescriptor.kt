/*
 * Base for declarations, exposing only a Name.
 */
package app.model.descriptor

import kotlin.reflect.jvm.internal.impl.name.Name

interface DeclarationDescriptor {
    val name: Name
}
