/*
 * Holds the matched scheme UUID as a string together with its PSSH data.
 */
package com.comcast.helio.drm

data class SchemeInitData(val schemeIdUri: String, val psshBox: PsshData)
