package sam.resolution

import kotlin.reflect.jvm.internal.impl.storage.StorageManager

class SamResolverSet(
    storageManager: StorageManager,
    samWithReceiverResolvers: Iterable<Any>,
) : SamWithReceiverResolver {
    private val resolvers: Iterable<Any> = samWithReceiverResolvers

    /**
     * Calls c() once per construction; resolvers keeps the passed reference.
     */
    init {
        storageManager.c()
    }
}
