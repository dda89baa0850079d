/*
 * Describes a declaration that owns an ordered list of type parameters.
 */
package app.model.descriptor

interface TypeParameterOwner : DeclarationDescriptor {
    val typeParameters: List<DeclarationDescriptor>
}
