/*
 * Three load stages, in declared order, wrapped by PlayerEngineEvent.
 */
package com.sky.core.player.sdk.log

enum class LoadState2 {
    Created, Loading, Loaded
}
