/*
 * Gives access to a symbol's type parameters as an ordered list.
 */
package app.model.descriptor

interface GenericDescriptor : ScopeHandle {
    fun getTypeParameters(): List<TypeParameterDescriptor>
}
