/*
 * Base for suspending bitmap transformations whose equality, hashing and text form all come from
 * the subclass's cacheKey().
 */
package image.transform

import android.graphics.Bitmap
import coil3.size.Size
import strings.StringDecoder

abstract class BitmapTransformation {
    abstract fun cacheKey(): String

    override fun equals(other: Any?): Boolean {
        // Two distinct instances with equal keys compare equal, even across different subclasses.
        return this === other || (other is BitmapTransformation && this.cacheKey() == other.cacheKey())
    }

    override fun hashCode(): Int {
        return this.cacheKey().hashCode()
    }

    override fun toString(): String {
        return "${StringDecoder.decode(4620)}${this.cacheKey()})"
    }

    abstract suspend fun transform(input: Bitmap, size: Size): Bitmap
}
