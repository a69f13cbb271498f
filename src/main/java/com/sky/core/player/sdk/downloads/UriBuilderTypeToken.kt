/*
 * Captures Uri.Builder as a full runtime type token for Kodein lookups.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.downloads

import android.net.Uri
import org.kodein.type.TypeReference

internal class UriBuilderTypeToken : TypeReference<Uri.Builder>()
