/*
 * Captures okhttp3.Request as a Kodein TypeReference subclass for runtime type lookup.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.playerEngine.playerBase

import org.kodein.type.TypeReference

class OkHttpRequestTypeToken : TypeReference<okhttp3.Request>()
