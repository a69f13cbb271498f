/*
 * Implements the DRM provider by resolving a scheme UUID and then a MediaDrm for that UUID from
 * the Kodein container, and keeps one instance that reset replaces and release frees.
 */
package app.player

import android.media.MediaDrm
import app.download.DownloadItem
import app.errors.PlayerError
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.util.releaseDrm
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance
import strings.StringDecoder
import java.util.UUID

internal class MediaDrmProviderImpl(
    private val kodein: DI
) : MediaDrmProvider {

    private fun createMediaDrm(): MediaDrm {
        val instance = kodein.direct
        // The UUID comes from a tagged binding, and the MediaDrm binding takes it as a factory
        // argument.
        val uuid = instance.instance<UUID>(StringDecoder.decode(12098))
        return instance.instance<UUID, MediaDrm>(arg = uuid)
    }

    /**
     * Created when the object is built, so both DI bindings must resolve at construction time.
     */
    private var mediaDrm: MediaDrm = createMediaDrm()

    override fun apply(
        protection: DownloadItem.Protection,
        completable: SingleShotCallback<in Unit, in PlayerError>
    ) {
        // Reports success at once; neither the protection nor the DRM instance is used.
        completable.onSuccess(Unit)
    }

    override fun reset() {
        // The old instance is freed before its replacement is created.
        release()
        mediaDrm = createMediaDrm()
    }

    override fun release() {
        mediaDrm.releaseDrm()
    }
}
