/*
 * Subclass of Kodein's TypeReference that captures the BookmarkService type for dependency
 * lookups.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.bookmark.BookmarkService
import org.kodein.type.TypeReference

class TypeTokenBookmark : TypeReference<BookmarkService>() {
}
