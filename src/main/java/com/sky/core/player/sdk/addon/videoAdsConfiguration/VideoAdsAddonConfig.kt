/*
 * Pairs an addon name with the Kodein DI container it uses.
 */
package com.sky.core.player.sdk.addon.videoAdsConfiguration

import org.kodein.di.DI

class VideoAdsAddonConfig(val addonName: String, val kodein: DI)
