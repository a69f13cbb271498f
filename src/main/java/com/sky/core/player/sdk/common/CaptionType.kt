/*
 * The two caption types that CaptionFormat.supportsType checks formats against.
 */
package com.sky.core.player.sdk.common

enum class CaptionType {
    WEBVTT, CEA
}
