/*
 * Single query for whether a display qualifies as 4K; Display4kChecker implements it.
 */
package com.sky.core.player.sdk.util

interface DisplayChecker {
    fun is4kDisplay(): Boolean
}
