/*
 * Holds one file-private integer zero constant, visible only in this file.
 */
package com.comcast.helio.player.wrappers

private const val ZERO: Int = 0
