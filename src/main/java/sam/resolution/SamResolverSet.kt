package sam.resolution

import kotlin.reflect.jvm.internal.impl.resolve.sam.SamConversionResolver as SamWithReceiverResolver
import kotlin.reflect.jvm.internal.impl.storage.StorageManager

/**
 * Implements SamWithReceiverResolver by holding the given resolvers and requesting a
 * nullable-value cache from the storage manager while it is constructed.
 */
class SamResolverSet(
    storageManager: StorageManager,
    samWithReceiverResolvers: Iterable<Any>,
) : SamWithReceiverResolver {
    private val resolvers: Iterable<Any> = samWithReceiverResolvers

    /**
     * Calls createCacheWithNullableValues() once per construction; resolvers keeps the passed
     * reference.
     */
    init {
        storageManager.createCacheWithNullableValues<Any, Any>()
    }
}
