package coroutines.internal

import java.lang.reflect.Method

/**
 * Caches the reflective methods used to read the module name of a continuation's class,
 * so that no module API is referenced directly.
 */
object ModuleNameCache {
    val NO_CACHE = ModuleCacheEntry(null, null, null)

    /**
     * This is not synchronized. Concurrent first calls may each build an entry, and those entries
     * are equivalent.
     */
    var cache: ModuleCacheEntry? = null

    /**
     * The methods are looked up by name, so this also runs where the module API is absent. Any
     * failure stores NO_CACHE, and the lookup is not retried.
     */
    fun buildCacheEntry(continuation: BaseContinuationImpl): ModuleCacheEntry {
        return try {
            val getModuleMethod: Method = Class::class.java.getDeclaredMethod("getModule")
            // A null class loader throws NullPointerException, which the catch turns into
            // NO_CACHE.
            val getDescriptorMethod: Method = continuation.javaClass.classLoader!!.loadClass("java.lang.Module")
                .getDeclaredMethod("getDescriptor")
            val nameMethod = continuation.javaClass.classLoader!!.loadClass("java.lang.module.ModuleDescriptor")
                .getDeclaredMethod("name")
            val cacheEntry = ModuleCacheEntry(getModuleMethod, getDescriptorMethod, nameMethod)
            cache = cacheEntry
            return cacheEntry
        } catch (e: Exception) {
            cache = NO_CACHE
            NO_CACHE
        }
    }

    /**
     * Returns null when the module API is unavailable or the class's module has no descriptor.
     */
    fun getModuleName(continuation: BaseContinuationImpl): String? {
        val cacheEntry = cache ?: buildCacheEntry(continuation)
        if (cacheEntry === NO_CACHE) {
            return null
        }
        val module = cacheEntry.getModuleMethod?.invoke(continuation::class.java) ?: return null
        return cacheEntry.getDescriptorMethod?.invoke(module)?.let { cacheEntry.nameMethod?.invoke(it) } as? String
    }

    class ModuleCacheEntry(
        val getModuleMethod: Method?,
        val getDescriptorMethod: Method?,
        val nameMethod: Method?
    )
}
