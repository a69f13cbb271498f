/*
 * One shared kotlinx Json instance that ignores unknown keys, accepts lenient syntax and coerces
 * invalid input values to defaults.
 */
package com.sky.core.player.addon.common.util

import kotlinx.serialization.json.Json

object JsonConfig {

    val json : Json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
    }
}
