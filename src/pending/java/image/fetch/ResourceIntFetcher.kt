package image.fetch

import android.content.Context
import android.content.res.Resources
import androidx.annotation.v_2
import coil3.C_2
import coil3.D_2
import coil3.request.o_2
import strings.StringDecoder

/** Handles Android resource ids. */
class ResourceIntFetcher : Fetcher<Int, C_2?> {

    /**
     * Unknown ids throw NotFoundException; catching it yields false, so fetch returns null rather
     * than throwing.
     */
    private fun hasResource(@v_2 resId: Int, context: Context): Boolean {
        return try {
            context.resources.getResourceEntryName(resId) != null
        } catch (e: Resources.NotFoundException) {
            false
        }
    }

    /**
     * Appends the context's package name, a slash and the numeric id.
     */
    fun fetchResource(@v_2 data: Int, options: o_2): C_2? {
        // Check if the context has the required resource.
        return if (!hasResource(data, options.c())) null
        else D_2.k(
            """${StringDecoder.decode(32007)}${options.c().packageName}/${data}""",
        )
    }


    override fun fetch(data: Int, options: o_2): C_2? {
        return fetchResource(data, options)

    }


}
