/*
 * Turns a resolved DownloadRequest2 into a queued DownloadItem and schedules its start. Metadata
 * from the selection and from ovpResponseHandler is merged, and the manifest URL may be rebuilt
 * through the license store. The stream format name then picks a stream type. A recognised format
 * leads to DownloadStartAction being posted on manager.settings; an unrecognised format, or any
 * exception, discards the item and reports the failure through handleDownloadFailure.
 */
package com.sky.core.player.sdk.downloads

import app.download.DownloadRequest2
import download.AssetTypes.ManifestFormat
import app.error.DownloadException
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.downloads.DownloadState
import com.sky.core.player.sdk.common.downloads.SelectionRequest

internal class InitiateDownloadAction(
    private val selection: SelectionRequest,
    private val manager: DownloadManagerImpl,
    private val callback: SingleShotCallback<DownloadItem, DownloadException>,
) : Function1<DownloadRequest2, Unit> {

    override fun invoke(request: DownloadRequest2) {
        try {
            val metaData = hashMapOf<String, String>()
            selection.metaDataMap?.let { metaData.putAll(it) }
            // Applied after the selection's map, so entries from ovpResponseHandler win on
            // duplicate keys.
            selection.ovpResponseHandler(request)?.let { metaData.putAll(it) }

            val licenseParams = emptyList<String>()
            val primary = request.primaryStreamUrl
            // The primary URL is rebuilt through the license store only when manifest manipulation
            // is enabled, with UriBuilderAction setting the URL options; otherwise it is used as
            // it is.
            val manifest = if (selection.isManifestManipulationEnabled) {
                DownloadManagerImpl.getLicenseStoreOf(manager).buildUrl(primary, licenseParams, UriBuilderAction(manager))
            } else {
                primary
            }

            // ManifestFormat.valueOf throws for a name not in the enum, so such a format reaches
            // the catch block, not the else branch below. A null delivery key falls back to a
            // cl.i_2.a value.
            val item = DownloadItem(
                transactionId = request.transactionIdRef,
                manifest = manifest,
                contentIdentifier = request.contentIdRef,
                deliveryKey = request.protectionRef.deliveryKey ?: cl.i_2.a(2056),
                status = DownloadState.Queued,
                manifestFormat = ManifestFormat.valueOf(request.assetRef.stream.formatName),
                metaDataMap = metaData,
            )

            // Only the three matched format names give a stream type. The item is built first, so
            // the else branch can discard it.
            val streamType = when (request.assetRef.stream.formatName) {
                cl.i_2.a(2057) -> cl.i_2.a(2058)
                cl.i_2.a(2059) -> cl.i_2.a(2060)
                cl.i_2.a(2061) -> cl.i_2.a(2063)
                else -> {
                    manager.discardDownload(item)
                    val errorMsg = "${cl.i_2.a(2054)}${request.assetRef.stream.formatName}${cl.i_2.a(2062)}${selection.contentIdString}"
                    DownloadManagerImpl.handleDownloadFailure(manager, errorMsg, selection.contentIdString, item, null, callback)
                    // Returning here keeps DownloadStartAction from being posted for the failed
                    // item.
                    return
                }
            }

            // The start runs through settings.post, not inline, and receives the manifest URL in
            // its possibly rebuilt form.
            manager.settings.post(DownloadStartAction(manager, manifest, streamType, request, selection, item, callback))
        } catch (e: Exception) {
            // The full item may not exist yet, so a minimal one is built from the content id
            // string and the transaction id, for discarding and reporting.
            val item = DownloadItem(selection.contentIdString)
                .copy(transactionId = request.transactionIdRef)
            manager.discardDownload(item)
            val errorMsg = "${cl.i_2.a(2064)}${selection.contentIdString}${cl.i_2.a(2065)}${e.message}"
            DownloadManagerImpl.handleDownloadFailure(manager, errorMsg, selection.contentIdString, item, e, callback)
        }
    }
}
