package com.comcast.helio.source.dash.patch

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The merging patcher reaches media3's final segment-base fields by reflection, by names that are
 * hidden strings. The decoder stand-in hands out tokens, so no field is found and the patcher can't
 * be built: a live manifest's updates can't be merged here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MergerDashManifestPatcherImplTest {

    @Test
    fun `the patcher looks up the representation's segment base field first and can't be built without it`() {
        val error = assertThrows(NoSuchFieldException::class.java) {
            MergerDashManifestPatcherImpl(trimToTimeShiftBufferDepth = true) { uri: Uri, _: Boolean -> uri }
        }
        assertEquals(strings.StringDecoder.decode(4074), error.message)
    }
}
