/*
 * Two-argument Kodein binding function that builds a MergerDashManifestPatcherImpl from
 * ManifestUriSettings, with one new patcher per call.
 */
package com.sky.core.player.sdk.di

import com.comcast.helio.source.dash.patch.MergerDashManifestPatcherImpl
import kotlin.jvm.internal.Lambda
import dash.patch.ManifestUriSettings
import org.kodein.di.bindings.BindingDI

internal class DashPatchFactory(arity: Int) : Lambda<MergerDashManifestPatcherImpl>(arity),
        (BindingDI<out Any>, ManifestUriSettings) -> MergerDashManifestPatcherImpl {

    constructor() : this(2)

    /**
     * Only the settings shape the patcher: the time-shift buffer trimming value and the URI
     * resolver are copied across by name, and the DI context is not read.
     */
    override fun invoke(d: BindingDI<out Any>, s: ManifestUriSettings): MergerDashManifestPatcherImpl =
            MergerDashManifestPatcherImpl(
                    trimToTimeShiftBufferDepth = s.trimToTimeShiftBufferDepth, uriResolver = s.uriResolver
            )

    companion object {
        @JvmField
        val instance = DashPatchFactory(2)
    }
}
