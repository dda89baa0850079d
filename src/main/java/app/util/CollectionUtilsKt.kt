/*
 * Helpers for merging collections and for dropping null or empty MemberScope entries from a scope
 * list.
 */
package app.util

import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.utils.SmartList

/**
 * An empty second collection returns the first unchanged, even if it is null. A LinkedHashSet
 * first argument is mutated in place; otherwise a new set is built, so [a, b] and [b, c] give {a,
 * b, c}.
 */
fun <T> merge(collection1: Collection<T>?, collection: Collection<T>): Collection<T>? {
    return when {
        collection.isEmpty() -> collection1
        collection1 == null -> collection
        collection1 is LinkedHashSet<T> -> collection1.apply {
            addAll(collection)
        }

        else -> LinkedHashSet(collection1).apply {
            addAll(collection)
        }
    }
}

/**
 * 剔除 null 与 MemberScope.Empty.INSTANCE 作用域
 */
fun filterScopes(scopes: Iterable<MemberScope?>): SmartList<MemberScope> {
    val result = SmartList<MemberScope>()
    scopes.forEach {
        if (it == null) {
            //null
        } else if (it === MemberScope.Empty.INSTANCE) {
            //跳过
        } else {
            result.add(it)
        }
    }
    return result
}
