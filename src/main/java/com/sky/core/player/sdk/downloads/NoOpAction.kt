/*
 * Does nothing when run, serving as a shared placeholder () -> Unit.
 */
package com.sky.core.player.sdk.downloads

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
