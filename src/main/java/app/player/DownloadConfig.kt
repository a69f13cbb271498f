/*
 * Groups optional download storage settings, with a shutdown delay that defaults to -1.
 */
package app.player

@Deprecated("Not used anymore", ReplaceWith(""))
data class DownloadConfig(
    val downloadFolderName: String?,
    val downloadStoragePath: String?,
    val shutdownDelaySeconds: Int = -1,
)
