/*
 * Describes a type that has a receiver type and a lateinit flag.
 */
package app.model.descriptor

interface PropertyDescriptor : TypeDescriptor {
    val receiverType: TypeDescriptor
    fun isLateinit(): Boolean
}
