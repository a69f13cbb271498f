/*
 * Names three possible sources of manifest data as enum constants.
 */
package ads3

enum class ManifestSource {
    MEDIA_TAILOR_TRACKING,
    MANIFEST,
    UNKNOWN,
}
