package com.sky.core.player.sdk.playerEngine.playerBase

/** Supplies the captured instance on every call. */
internal class ConstantSupplier(val value: Any) : () -> Any { override fun invoke(): Any = value }
