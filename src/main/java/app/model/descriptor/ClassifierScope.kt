/*
 * Describes a named classifier scope with nested sub-scopes; collectClasses returns the Java
 * classes whose Name passes the given predicate.
 */
package app.model.descriptor

import kotlin.Function1 as EventCallback
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.Name

interface ClassifierScope : AnnotatedSymbol, ScopeHandle {
    fun subScopes(): Collection<ClassifierScope>
    fun fqName(): FqName
    fun collectClasses(filter: EventCallback<in Name, Boolean>): Collection<JavaClassDescriptor>
}
