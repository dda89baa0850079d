/*
 * Describes a constructor declaration and the class it constructs.
 */
package app.model.descriptor

interface ConstructorDescriptor : DeclarationDescriptor {
    val constructedClass: ClassDescriptor
}
