package app.stream

/**
 * A source for a stream's manifest, providing both the URL of the manifest and the manifest
 * object itself.
 */
interface ManifestSource {
    /**
     * The URL where the manifest can be requested from.
     */
    val manifestUrl: String
    /**
     * The loaded manifest.
     */
    val manifest: Any
}
