// Stand-in for the playout-service client (com.sky.sps), which no registry serves.
package com.sky.sps.client

import com.sky.sps.api.bookmarking.SpsCreateBookmarkResponsePayload
import com.sky.sps.api.common.AssetId
import com.sky.sps.api.common.SpsCommonPlayoutParams
import com.sky.sps.api.common.SpsPinMode
import com.sky.sps.api.downloads.cancel.SpsCancelDLResponsePayload
import com.sky.sps.api.downloads.delete.SpsDeleteDLResponsePayload
import com.sky.sps.api.downloads.finalise.SpsFinaliseDLResponsePayload
import com.sky.sps.api.downloads.init.SpsInitDLResponsePayload
import com.sky.sps.api.heartbeat.SpsStreamPositionReader
import com.sky.sps.api.play.event.SpsEventResponsePayload
import com.sky.sps.api.play.live.SpsPlayLiveResponsePayload
import com.sky.sps.api.play.payload.SpsBasePlayEvents
import com.sky.sps.api.play.payload.SpsHeartbeatPayload
import com.sky.sps.api.play.payload.SpsInitHeartbeatParams
import com.sky.sps.api.play.preview.SpsPreviewResponsePayload
import com.sky.sps.api.play.vod.SpsPlayVodResponsePayload

/** The playout service's calls; each answers once through its callback, off the caller's thread. */
interface SpsLibraryApi {
    fun getVodToken(asset: AssetId, pinMode: SpsPinMode, maturityRating: Int?, pin: String?, params: SpsCommonPlayoutParams, callback: SpsCallback<SpsPlayVodResponsePayload>)
    fun getLiveToken(channelId: String, serviceKey: String?, pinMode: SpsPinMode, maturityRating: Int?, pin: String?, params: SpsCommonPlayoutParams, isRestart: Boolean, callback: SpsCallback<SpsPlayLiveResponsePayload>)
    fun getEventToken(asset: AssetId, pinMode: SpsPinMode, maturityRating: Int?, params: SpsCommonPlayoutParams, isRestart: Boolean, callback: SpsCallback<SpsEventResponsePayload>)
    fun getPreview(contentId: String, maturityRating: Int?, deviceParams: DeviceParams?, callback: SpsCallback<SpsPreviewResponsePayload?>)
    fun getDownloadToken(contentId: String, maturityRating: Int?, callback: SpsCallback<SpsInitDLResponsePayload?>)
    fun notifyDownloadCancelled(transactionId: String, callback: SpsCallback<SpsCancelDLResponsePayload?>)
    fun notifyDownloadFinalised(transactionId: String, callback: SpsCallback<SpsFinaliseDLResponsePayload?>)
    fun notifyDownloadDeleted(transactionId: String, callback: SpsCallback<SpsDeleteDLResponsePayload?>)
    fun createBookmarkWithTimestampOverride(contentId: String, position: Int, timestamp: Long, type: String?, callback: SpsCallback<SpsCreateBookmarkResponsePayload>)
    fun initHeartbeatAfterPrefetch(params: SpsInitHeartbeatParams, callback: SpsCallback<SpsHeartbeatPayload>)
    fun scheduleHeartbeatProcess(events: SpsBasePlayEvents, position: () -> Int?, positionReader: SpsStreamPositionReader?, callback: SpsHeartbeatCallback)
    fun stopHeartbeatProcess()
}
