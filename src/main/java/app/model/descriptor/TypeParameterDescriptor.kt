/*
 * Describes a type parameter as a classifier with its upper bounds.
 */
package app.model.descriptor

interface TypeParameterDescriptor : ClassifierDescriptor {
    fun getUpperBounds(): Collection<SimpleTypeDescriptor>
}
