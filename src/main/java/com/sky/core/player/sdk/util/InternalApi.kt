package com.sky.core.player.sdk.util

/** [InternalSdkApi] under the name the player configuration marks its members with. */
typealias InternalApi = InternalSdkApi
