package image.fetch

import coil3.request.Options

/** An interface that maps different 'raw' types T to values of type V for Coil. */
interface Fetcher<in T, out V> {

    /**
     * Map the given data using the Coil options
     *
     * @param data The data to load
     * @param options The request options
     * @return The mapped value, or null if the data cannot be handled
     */
    fun fetch(data: T, options: Options) : V?
}
