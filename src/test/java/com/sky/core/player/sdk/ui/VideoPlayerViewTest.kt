/*
 * Checks what VideoPlayerView creates for each playback and the debug view it caches. JUnit makes
 * a new instance for each test, so each test gets its own view, and that view serves every call
 * within the test.
 */
package com.sky.core.player.sdk.ui

import android.view.SurfaceView
import android.view.TextureView
import org.robolectric.RuntimeEnvironment
import com.sky.core.player.sdk.debug.DebugVideoView
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the view needs no app of its own
class VideoPlayerViewTest {

    private val view = VideoPlayerView(RuntimeEnvironment.getApplication())

    @Test
    fun `player views give the engine a container and an overlay, secure for protected content`() {
        // Unprotected content with animation requested gets a TextureView overlay and no separate
        // surface view.
        val animated = view.createPlayerViews(
            isProtectedContent = false, requestPlayerAnimation = true, hasSecondaryOverlay = false
        )
        assertNotNull(animated.getContainer())
        val overlay = animated.getOverlayView()
        assertTrue(overlay is TextureView)
        // the overlay is inflated once per playback
        assertSame(overlay, animated.getOverlayView())
        assertNull(animated.getSurfaceView())

        // With protected content and a secondary overlay, both the overlay and the surface view
        // are SurfaceViews; this case does not separate which of the two flags yields the surface
        // view.
        val protected = view.createPlayerViews(
            isProtectedContent = true, requestPlayerAnimation = true, hasSecondaryOverlay = true
        )
        assertTrue(protected.getOverlayView() is SurfaceView)
        assertTrue(protected.getSurfaceView() is SurfaceView)
    }

    @Test
    fun `the debug view is inflated on first use and then reused`() {
        val debugView = view.getDebugViewView()
        assertTrue(debugView is DebugVideoView)
        assertSame(debugView, view.getDebugViewView())
    }
}
