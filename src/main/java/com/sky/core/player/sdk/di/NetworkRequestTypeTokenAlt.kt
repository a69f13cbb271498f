@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import android.net.NetworkRequest
import org.kodein.type.TypeReference

// defining a typeToken to support class type
class NetworkRequestTypeTokenAlt : TypeReference<NetworkRequest>()
