/*
 * Describes a declaration that also gives a simple name and a class id.
 */
package app.model.descriptor

import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.Name

interface NamedDeclaration : DeclarationDescriptor {
    fun simpleName(): Name
    fun classId(): ClassId
}
