/*
 * Describes a type built from a classifier, with a display name, a constructor name, a nullability
 * mark and ordered type arguments.
 */
package app.model.descriptor

interface SimpleTypeDescriptor : TypeDescriptor {
    fun classifier(): ClassifierDescriptor
    fun presentableName(): String
    fun constructorName(): String
    fun isMarkedNullable(): Boolean
    fun arguments(): List<TypeDescriptor>
}
