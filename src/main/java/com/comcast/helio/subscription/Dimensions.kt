package com.comcast.helio.subscription

/**
 * Posted to give media dimensions.
 * 
 * @property width Width
 * @property height Height
 */
data class Dimensions(
    val width: Int,
    val height: Int
) : Event()
