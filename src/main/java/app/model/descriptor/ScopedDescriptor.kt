/*
 * Describes a generic callable member with an ordered list of value parameters.
 */
package app.model.descriptor

interface ScopedDescriptor : CallableDescriptor, GenericDescriptor {
    fun valueParameters(): List<ParameterDescriptor>
}
