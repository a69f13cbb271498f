/*
 * Declares a sealed base type that has no members of its own.
 */
package com.welravel.skystore.downloadsapi

sealed class DownloadsBase {

    
}
