/*
 * Captures an asset metadata value and, when invoked with an AddonListener, passes that value to
 * the listener's updateAssetMetadata method.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.metadata.AssetMetadata
import kotlin.jvm.internal.Lambda

internal class AddonManagerImplUpdateAssetMetadata1(private val assetMetadata: AssetMetadata) :
    Lambda<Unit>(1),
    Function1<AddonListener, Unit> {
    override fun invoke(listener: AddonListener) = listener.updateAssetMetadata(assetMetadata)
}
