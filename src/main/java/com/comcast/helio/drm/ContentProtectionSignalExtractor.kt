/*
 * Collects DRM initialisation data from a DASH manifest as a list of DrmSchemeInfo signals.
 * parseSignals visits every adaptation set in every period, and extractSchemeData filters that
 * set's scheme data down to the entries it accepts. An adaptation set adds one DrmSchemeInfo only
 * when at least one entry is accepted.
 */
package com.comcast.helio.drm

import androidx.media3.common.C
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.manifest.Representation
import androidx.media3.extractor.mp4.PsshAtomUtil
import app.signal.ManifestSignalParser
import java.util.UUID

class ContentProtectionSignalExtractor(private val metadataUUID: UUID = C.WIDEVINE_UUID) : ManifestSignalParser<DashManifest> {

    override fun parseSignals(manifest: DashManifest): List<DrmSchemeInfo> {
        val drmSchemeInfoList: MutableList<DrmSchemeInfo> = mutableListOf()
        for (periodIndex in 0 until manifest.periodCount) {
            for (adaptationSet in manifest.getPeriod(periodIndex).adaptationSets) {
                // Only the first representation is inspected; an adaptation set with no
                // representations, or with no accepted entries, adds nothing.
                adaptationSet.representations.firstOrNull()?.let { representation ->
                    val parsedRepresentationData = extractSchemeData(representation)
                        .takeIf { it.isNotEmpty() } ?: return@let
                    drmSchemeInfoList.add(DrmSchemeInfo(data = parsedRepresentationData))
                }
            }
        }
        return drmSchemeInfoList
    }

    /**
     * Loops over schemeDataCount, or over nothing when drmInitData is null. It drops entries whose
     * data is null or that match neither UUID. toSet merges equal results, so two identical common
     * PSSH entries give one SchemeInitData.
     */
    private fun extractSchemeData(representation: Representation) =
        (0 until (representation.format.drmInitData?.schemeDataCount ?:0)).mapNotNull { index ->
            representation.format.drmInitData?.get(index)
                ?.takeIf { it.data != null }
                ?.let { schemeData ->
                    // The common PSSH scheme takes precedence over the configured metadata UUID
                    (C.COMMON_PSSH_UUID.takeIf(schemeData::matches) ?: metadataUUID.takeIf(schemeData::matches))
                        ?.let { drmUuid ->
                            val initData = schemeData.data
                            // schemeIdUri holds the matched UUID as text, and psshBox holds the
                            // raw bytes along with the scheme-specific part parsed for that UUID.
                            SchemeInitData(
                                schemeIdUri = drmUuid.toString(),
                                psshBox = PsshData(initData, initData?.let { PsshAtomUtil.parseSchemeSpecificData(it, drmUuid) })
                            )
                        }
                }
        }.toSet()
}
