/*
 * Declares a DI-aware player component that owners must release when finished.
 */
package com.sky.core.player.sdk.di

import org.kodein.di.DIAware

public interface PlayerComponent : DIAware {
    public fun release()
}
