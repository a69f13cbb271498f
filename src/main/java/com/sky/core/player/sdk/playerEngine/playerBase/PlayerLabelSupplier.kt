/*
 * Builds a label from a fixed prefix plus the owner's playerLabel result.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

internal class PlayerLabelSupplier(val owner: PlayerEngineItemImpl) : () -> String? { override fun invoke(): String? = (cl.i_2.a(31830) + owner.playerLabel()) }
