/*
 * Describes a declaration that reports the type of its receiver.
 */
package app.model.descriptor

interface ReceiverDescriptor : DeclarationDescriptor {
    fun receiverType(): TypeDescriptor
}
