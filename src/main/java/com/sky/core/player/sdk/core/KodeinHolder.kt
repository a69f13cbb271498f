/*
 * Global slot that PlayerSdk's factory overwrites with every DI container it builds.
 */
package com.sky.core.player.sdk.core

import org.kodein.di.DI

internal object KodeinHolder {
    var kodein: DI? = null
}
