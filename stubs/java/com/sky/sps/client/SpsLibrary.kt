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
import com.sky.sps.errors.SpsError
import com.sky.sps.errors.SpsServerError
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * The client's entry point. Its calls go as JSON POSTs to the playout endpoints of the local store
 * server, http://127.0.0.1:PORT/api/playout/..., PORT being the store.port system property (8099).
 */
object SpsLibrary {
    private val instance: SpsLibraryApi by lazy { HttpApi() }

    @JvmStatic
    fun getApi(): SpsLibraryApi = instance

    private class HttpApi : SpsLibraryApi {
        private val calls = Executors.newCachedThreadPool { r -> Thread(r, "sps-call").apply { isDaemon = true } }
        private val timer = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "sps-heartbeat").apply { isDaemon = true } }
        private var heartbeat: ScheduledFuture<*>? = null

        private fun base() = "http://127.0.0.1:" + Integer.getInteger("store.port", 8099) + "/api/playout/"

        private fun <T> post(url: String, body: JSONObject, callback: SpsCallback<T>, parse: (JSONObject) -> T) {
            calls.execute {
                val answer = try {
                    send(url, body)
                } catch (e: Exception) {
                    callback.a(SpsError("NETWORK_ERROR"))
                    return@execute
                }
                val (code, json) = answer
                if (code >= 400) callback.a(SpsServerError(json.optString("errorCode", code.toString()), json.optString("error", null), code))
                else callback.c(parse(json))
            }
        }

        private fun send(url: String, body: JSONObject): Pair<Int, JSONObject> {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
                val code = connection.responseCode
                val text = (if (code >= 400) connection.errorStream else connection.inputStream)?.use { it.readBytes().toString(Charsets.UTF_8) }
                return code to if (text.isNullOrBlank()) JSONObject() else JSONObject(text)
            } finally {
                connection.disconnect()
            }
        }

        private fun request(pinMode: SpsPinMode?, maturityRating: Int?, params: SpsCommonPlayoutParams?) = JSONObject().apply {
            pinMode?.let { put("pinMode", it.name).put("pinLoginEnabled", it.pinLoginEnabled) }
            maturityRating?.let { put("maturityRating", it) }
            params?.let { p ->
                put("prefetch", p.isPrefetch)
                p.journeyContext?.let { put("journeyContext", it) }
                p.thirdParties?.let { put("thirdParties", JSONArray(it.map { t -> t.name })) }
                p.deviceParams?.let { d -> put("device", JSONObject().put("hdcpEnabled", d.hdcpEnabled).put("videoFormat", d.videoFormat)) }
            }
        }

        override fun getVodToken(asset: AssetId, pinMode: SpsPinMode, maturityRating: Int?, pin: String?, params: SpsCommonPlayoutParams, callback: SpsCallback<SpsPlayVodResponsePayload>) =
            post(base() + "vod", request(pinMode, maturityRating, params).put(asset.key, asset.value).put("pin", pin), callback, ::SpsPlayVodResponsePayload)

        override fun getLiveToken(channelId: String, serviceKey: String?, pinMode: SpsPinMode, maturityRating: Int?, pin: String?, params: SpsCommonPlayoutParams, isRestart: Boolean, callback: SpsCallback<SpsPlayLiveResponsePayload>) =
            post(base() + "live", request(pinMode, maturityRating, params).put("channelId", channelId).put("pin", pin), callback, ::SpsPlayLiveResponsePayload)

        override fun getEventToken(asset: AssetId, pinMode: SpsPinMode, maturityRating: Int?, params: SpsCommonPlayoutParams, isRestart: Boolean, callback: SpsCallback<SpsEventResponsePayload>) =
            post(base() + "event", request(pinMode, maturityRating, params).put(asset.key, asset.value), callback, ::SpsEventResponsePayload)

        override fun getPreview(contentId: String, maturityRating: Int?, deviceParams: DeviceParams?, callback: SpsCallback<SpsPreviewResponsePayload?>) =
            post(base() + "preview", request(null, maturityRating, null).put("contentId", contentId), callback, ::SpsPreviewResponsePayload)

        override fun getDownloadToken(contentId: String, maturityRating: Int?, callback: SpsCallback<SpsInitDLResponsePayload?>) =
            post(base() + "download/init", request(null, maturityRating, null).put("contentId", contentId), callback, ::SpsInitDLResponsePayload)

        override fun notifyDownloadCancelled(transactionId: String, callback: SpsCallback<SpsCancelDLResponsePayload?>) =
            post(base() + "download/cancel", JSONObject().put("transactionId", transactionId), callback) { SpsCancelDLResponsePayload(it.optString("transactionId", null)) }

        override fun notifyDownloadFinalised(transactionId: String, callback: SpsCallback<SpsFinaliseDLResponsePayload?>) =
            post(base() + "download/finalise", JSONObject().put("transactionId", transactionId), callback) { SpsFinaliseDLResponsePayload(it.optString("transactionId", null)) }

        override fun notifyDownloadDeleted(transactionId: String, callback: SpsCallback<SpsDeleteDLResponsePayload?>) =
            post(base() + "download/delete", JSONObject().put("transactionId", transactionId), callback) { SpsDeleteDLResponsePayload(it.optString("transactionId", null)) }

        override fun createBookmarkWithTimestampOverride(contentId: String, position: Int, timestamp: Long, type: String?, callback: SpsCallback<SpsCreateBookmarkResponsePayload>) =
            post(base() + "bookmark", JSONObject().put("contentId", contentId).put("position", position).put("timestamp", timestamp).put("type", type), callback) {
                SpsCreateBookmarkResponsePayload(it.optString("contentId", null), it.optInt("position"))
            }

        override fun initHeartbeatAfterPrefetch(params: SpsInitHeartbeatParams, callback: SpsCallback<SpsHeartbeatPayload>) =
            post(base() + "heartbeat/init", JSONObject().put("prePlayoutId", params.prePlayoutId).put("contentToken", params.contentToken)
                .put("callType", params.callType.name).put("contentId", params.contentId).put("channelId", params.channelId), callback) {
                SpsHeartbeatPayload(it.optJSONObject("heartbeat") ?: JSONObject())
            }

        @Synchronized
        override fun scheduleHeartbeatProcess(events: SpsBasePlayEvents, position: () -> Int?, positionReader: SpsStreamPositionReader?, callback: SpsHeartbeatCallback) {
            heartbeat?.cancel(false)
            val beat = events.heartbeat ?: return
            var missed = 0
            heartbeat = timer.scheduleWithFixedDelay({
                val code = try {
                    val (status, json) = send(beat.url, JSONObject().put("position", position()))
                    if (status >= 400) json.optString("errorCode", status.toString()) else null
                } catch (e: Exception) {
                    "NETWORK_ERROR"
                }
                if (code == null) missed = 0 else {
                    callback.a(code)
                    if (++missed > beat.allowedMissed) stopHeartbeatProcess()
                }
            }, 0, beat.frequency.coerceAtLeast(1).toLong(), TimeUnit.SECONDS)
        }

        @Synchronized
        override fun stopHeartbeatProcess() {
            heartbeat?.cancel(false)
            heartbeat = null
        }
    }
}
