/*
 * Describes a callable with a return type and suspend and infix flags.
 */
package app.model.descriptor

interface FunctionLikeDescriptor : CallableDescriptor {
    fun returnType(): TypeDescriptor
    fun isSuspend(): Boolean
    fun isInfix(): Boolean
}
