package com.comcast.helio.factory

/**
 * Implementation of [Factory], provides lazy property with Factories builder.
 * Creates the object on a first call, and stores it in cache
 */
class FactoryProvider<T, P>(val initializer: (P) -> T) : Factory<T, P> {
    var cachedValue: T? = null
    override var overrideValue: T? = null
    override fun get(param: P): T {
        // An override wins over the cache; once cached, later params are ignored, and a null
        // result is rebuilt on every call.
        return overrideValue ?: cachedValue ?: initializer(param).also { cachedValue = it }
    }
}
