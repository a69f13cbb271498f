package com.sky.core.player.sdk.di

import org.kodein.type.n_2

/**
 * A separate class from the other String tokens, though its type argument is identical.
 */
class StringTypeTokenD : n_2<String>()
