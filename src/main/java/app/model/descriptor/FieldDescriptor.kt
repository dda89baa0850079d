/*
 * Describes a field member with its type and a const flag.
 */
package app.model.descriptor

interface FieldDescriptor : CallableDescriptor {
    fun type(): TypeDescriptor
    fun isConst(): Boolean
}
