/*
 * Single-operation contract for components that can be reset, such as DrmResettable.
 */
package com.sky.core.player.sdk.core

interface Resettable {
    fun reset()
}
