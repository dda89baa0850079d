/*
 * Describes a member symbol that has annotations, visibility, a name and an owning class.
 */
package app.model.descriptor

interface CallableDescriptor : AnnotatedSymbol, VisibleDescriptor, NamedSymbol {
    fun containingClass(): JavaClassDescriptor
}
