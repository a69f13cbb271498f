/*
 * Supplies the Cast framework's configuration. getCastOptions reads the receiver application id
 * from resources and builds media options that combine an image picker, notification settings and
 * the expanded controller activity, then wraps them in CastOptions. The notification offers three
 * decoded actions. ImagePickerImpl decides which metadata image the framework gets.
 */
package com.welravel.skystore.storecastapi

import android.content.Context


import strings.StringDecoder

import com.welravel.skystore.storecastapi.ui.BelnorenControllerActivity
import com.welravel.skystore.storecastapi.utils.Logger
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.ImageHints
import com.google.android.gms.cast.framework.media.ImagePicker
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.google.android.gms.common.images.WebImage

class CastOptionsProvider : OptionsProvider {

    /**
     * The second argument lists which of the three actions appear in the compact notification,
     * here the first two; each index must fall within the action list.
     */
    private fun retrieveNotificationOptions() =
        NotificationOptions.Builder()
            .setActions(
                listOf(StringDecoder.decode(17750), StringDecoder.decode(17748), StringDecoder.decode(17749)),
                intArrayOf(0, 1)
            )
            .setTargetActivityClassName(BelnorenControllerActivity::class.java.name)
            .build()

    /**
     * Returning null adds no session providers beyond the framework's default ones.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? =
        null

    override fun getCastOptions(context: Context): CastOptions {
        Logger.d(StringDecoder.decode(17753), StringDecoder.decode(17754))
        // The receiver id comes from a string resource, so switching receivers needs only a
        // resource change.
        val applicationId = context.getString(R.string.cast_app_id)
        val media = CastMediaOptions.Builder()
            .setImagePicker(ImagePickerImpl())
            .setNotificationOptions(retrieveNotificationOptions())
            .setExpandedControllerActivityClassName(BelnorenControllerActivity::class.java.name)
            .build()
        return CastOptions.Builder()
            .setReceiverApplicationId(applicationId)
            .setCastMediaOptions(media)
            .build()
    }

    class ImagePickerImpl:ImagePicker(){
       override fun onPickImage(mediaMetadata: MediaMetadata?, imageHints: ImageHints): WebImage? {
            // Missing metadata or metadata without images yields null, so no image is supplied.
            if ((mediaMetadata == null) || (!mediaMetadata.hasImages())) return null
            val images: List<WebImage> = mediaMetadata.getImages()
            // A single image is used for everything; otherwise type 0 gets the first image and other types the second
            return when {
                images.size  == 1 -> images[0]
                // Example: with three images, a hint of type 0 returns images[0] and any other
                // type returns images[1], so images[2] is never chosen.
                imageHints.type == 0 -> images[0]
                else -> images[1]
            }
        }
    }
}
