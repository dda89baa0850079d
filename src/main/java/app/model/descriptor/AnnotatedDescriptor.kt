/*
 * Gives annotated symbols a default way to look up an annotation by its fully qualified name.
 */
package app.model.descriptor

import kotlin.reflect.jvm.internal.impl.name.FqName

interface AnnotatedDescriptor : AnnotatedSymbol {
    /**
     * Returns the first match in iteration order. An annotation whose classId is null never
     * matches.
     */
    override fun findAnnotation(fqName: FqName): ClassDescriptor? {
        return annotations.firstOrNull { it.classId?.asSingleFqName() == fqName }
    }
}
