package com.sky.core.player.sdk.di

import android.net.ConnectivityManager
import org.kodein.type.n_2

// defining a typeToken to support class type
class ConnectivityManagerTypeTokenAlt : n_2<ConnectivityManager>()
