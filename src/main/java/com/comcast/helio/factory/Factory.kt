/*
 * Builds a T from a parameter P, with an override slot and a lazy form.
 */
package com.comcast.helio.factory

interface Factory<T, P> {
    var overrideValue: T?
    fun get(param: P): T

    /**
     * Nothing is built until the returned Lazy is first read, and then get runs only once.
     */
    fun toLazy(param: P): Lazy<T> = lazy { get(param) }
}
