/*
 * Three addon identifiers as enum constants.
 */
package com.sky.core.player.addon.common.session

enum class AddonName {
    AdobeMedia,
    Nielsen,
    Conviva,
}
