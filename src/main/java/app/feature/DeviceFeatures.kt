package app.feature

import android.content.Context
import strings.StringDecoder

object DeviceFeatures {

    private val tag: String? = null

    init {
        // Sets up the encoded strings of this class
        StringDecoder.initClass(DeviceFeatures::class.java, 539)
    }

    /**
     * The feature name comes from StringDecoder, which the init block registers for this class
     * first.
     */
    fun isFeatureSupported(context: Context): Boolean = context.packageManager.hasSystemFeature(StringDecoder.decode(40289))

}
