/*
 * Describes a generic method with ordered value parameters, an optional return type and an
 * optional extension receiver; hasExtensionReceiver is true exactly when extensionReceiver is
 * non-null.
 */
package app.model.descriptor

interface FunctionDescriptor : CallableDescriptor, GenericDescriptor {
    val returnType: TypeDescriptor?
    val extensionReceiver: DeclarationDescriptor?
    fun hasExtensionReceiver(): Boolean = extensionReceiver != null

    fun valueParameters(): List<ParameterDescriptor>
}
