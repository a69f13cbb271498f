/*
 * Callback that runs the same block on success or error.
 */
package com.sky.core.player.sdk.common

class BlockCompletable<T, Error : Throwable>(block: () -> Unit) : SingleShotCallback<T, Error>(
    onSuccess = { block() },
    onError = { block() }
)
