/*
 * Captures a new video width and height and, when invoked, reports both, in that order, to an
 * AddonListener's videoSizeChanged.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import kotlin.jvm.internal.Lambda

internal class AddonManagerImplVideoSizeChanged1(private val width: Int, private val height: Int) :
    Lambda<Unit>(1),
    Function1<AddonListener, Unit> {
    override fun invoke(listener: AddonListener) = listener.videoSizeChanged(width, height)
}
