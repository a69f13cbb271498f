package com.sky.core.player.sdk.di

import org.kodein.type.n_2

// Type token for String values
class StringTypeTokenA : n_2<String>()
