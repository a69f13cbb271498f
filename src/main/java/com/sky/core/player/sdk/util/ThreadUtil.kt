package com.sky.core.player.sdk.util

/** The session's thread helper under the name its type token uses. */
typealias ThreadUtil = ThreadScope
