/*
 * Turns an Android resource id into a Coil Uri, or returns null when the request's context cannot
 * resolve that id. Otherwise the Uri text joins a decoded prefix, the app's package name and the
 * numeric id.
 */
package image.fetch

import android.content.Context
import android.content.res.Resources
import androidx.annotation.DrawableRes
import coil3.Uri
import coil3.toUri
import coil3.request.Options
import strings.StringDecoder

/** Handles Android resource ids. */
class ResourceIntFetcher : Fetcher<Int, Uri?> {

    private fun hasResource(@DrawableRes resId: Int, context: Context): Boolean {
        return try {
            // getResourceEntryName throws NotFoundException for ids the context cannot resolve, so
            // catching it means the resource is absent.
            context.resources.getResourceEntryName(resId) != null
        } catch (e: Resources.NotFoundException) {
            false
        }
    }

    fun fetchResource(@DrawableRes data: Int, options: Options): Uri? {
        // Check if the context has the required resource.
        return if (!hasResource(data, options.context)) null
        else """${StringDecoder.decode(32007)}${options.context.packageName}/${data}""".toUri()
    }


    override fun fetch(data: Int, options: Options): Uri? {
        return fetchResource(data, options)

    }


}
