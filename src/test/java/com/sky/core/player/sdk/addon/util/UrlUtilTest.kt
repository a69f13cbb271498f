package com.sky.core.player.sdk.addon.util

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import strings.StringDecoder

/** A stream URL gets the session's query parameters after its own query. */
@RunWith(RobolectricTestRunner::class) // android.net.Uri parses the URL
@Config(application = Application::class)
class UrlUtilTest {

    @Test
    fun theUrlKeepsItsOwnQueryAndTheQueryStringAheadOfTheParameters() {
        val separator = StringDecoder.decode(40167)
        val url = UrlUtil().buildUrlWithQuery(
            "https://cdn.test/master.m3u8?token=abc",
            "session=1",
            emptySet(),
            mutableMapOf("token" to "other", "brand" to "sky"),
        )
        // The URL's own token wins over the parameter of the same name; the fixed defaults follow.
        val defaults = listOf(40158, 40160, 40162)
            .joinToString("") { "$separator${StringDecoder.decode(it)}=${StringDecoder.decode(it + 1)}" }
        assertEquals("https://cdn.test/master.m3u8?token=abc${separator}session=1${separator}brand=sky$defaults", url)
    }
}
