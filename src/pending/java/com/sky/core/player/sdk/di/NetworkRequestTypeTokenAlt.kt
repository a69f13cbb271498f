package com.sky.core.player.sdk.di

import android.net.NetworkRequest
import org.kodein.type.n_2

// defining a typeToken to support class type
class NetworkRequestTypeTokenAlt : n_2<NetworkRequest>()
