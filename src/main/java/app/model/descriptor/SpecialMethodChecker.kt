/*
 * Recognises equals(Object), hashCode() and toString() when they are declared as methods of an
 * interface.
 */
package app.model.descriptor

/**
 * The interface test runs first and the && chain stops at the first false, so members of classes
 * and non-function members return false. Example: toString() on an interface gives true, while the
 * same method on a class gives false.
 */
fun CallableDescriptor.isSpecialMethod(): Boolean {
    return containingClass().isInterface() &&
            this is FunctionDescriptor &&
            isSpecialSignature(this)
}

private fun isSpecialSignature(function: FunctionDescriptor): Boolean {
    // For equals, only the first parameter is examined; for hashCode and toString, any parameter
    // at all makes the result false.
    return when (function.getName().asString()) {
        "equals" -> isEqualsParamObject(function)
        "hashCode", "toString" -> function.valueParameters().isEmpty()
        else -> false
    }
}

private fun isEqualsParamObject(function: FunctionDescriptor): Boolean {
    val parameter = function.valueParameters().firstOrNull()
    // Returns false when there is no parameter or when its type is not a SimpleTypeDescriptor. A
    // classifier that is not a Java class, or has a null fqName, also fails the comparison.
    val type = parameter?.type() as? SimpleTypeDescriptor ?: return false
    return type.classifier().let {
        it is JavaClassDescriptor && it.fqName()?.asString() == "java.lang.Object"
    }
}
