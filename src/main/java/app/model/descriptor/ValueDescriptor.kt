/*
 * Describes a typed value, itself an annotated type, that reports its type.
 */
package app.model.descriptor

interface ValueDescriptor : TypeDescriptor {
    fun type(): TypeDescriptor
}
