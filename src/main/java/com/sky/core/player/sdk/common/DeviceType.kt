package com.sky.core.player.sdk.common

/**
 * Enum Class DeviceType
 *
 * @property ANDROID
 * @property ANDROIDTV
 * @property FIRETV
 */
@Suppress("UNUSED")
enum class DeviceType { ANDROID, ANDROIDTV, FIRETV }
