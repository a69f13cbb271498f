package com.sky.core.player.sdk.playerEngine.playerBase

// Intentionally empty class.
class EmptyPlaceholder
