/*
 * Predicate matching any ad event listener that equals, by equals, the target given at
 * construction.
 */
package com.sky.core.player.sdk.sessionController

import ads2.AdEventListener

internal class EqualsPredicate : (AdEventListener) -> Boolean {
    private val target: AdEventListener

    constructor(target: AdEventListener) {
        this.target = target
    }

    override fun invoke(listener: AdEventListener): Boolean {
        return (listener == target)
    }
}
