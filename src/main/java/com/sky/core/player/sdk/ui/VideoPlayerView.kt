/*
 * Hosts the video inside an AspectRatioFrameLayout, which is inflated into this view at
 * construction, and implements the player's view interface. The size mode comes from the XML
 * attribute or from setVideoSizeMode, and it is always applied on a posted runnable.
 * createPlayerViews first calls createView, which clears the content frame, adds a buffering view
 * and resets both cached overlays. It then returns a provider that inflates the overlay stubs on
 * demand and caches the results in those same fields. The public entry points check that they run
 * on the main thread.
 */
package com.sky.core.player.sdk.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.media3.ui.AspectRatioFrameLayout
import com.comcast.helio.api.PlayerViewProvider
import com.sky.core.player.sdk.debug.DebugVideoView
import com.sky.core.player.sdk.util.ensureMainThread
import resources.R
import kotlin.math.max

class VideoPlayerView : FrameLayout, player.VideoPlayerView {
    /**
     * Looked up lazily, so it must not be read before initView has inflated the layout.
     */
    private val contentFrame by lazy { findViewById<AspectRatioFrameLayout>(R.id.content_frame) }
    private val parentScale: Pair<Float, Float>
        get() {
            // Walks up the ancestors and returns the first scale that is not 1 on both axes. For
            // example, a grandparent at 0.5x0.5 gives 0.5 to 0.5, and a chain with no scaling
            // gives 1 to 1.
            var parent = parent
            while (parent is ViewGroup) {
                val scale = parent.scaleX to parent.scaleY
                if (scale != 1f to 1f) return scale
                parent = parent.parent
            }
            return 1f to 1f
        }
    private var overlayView: View? = null
    private var secondaryOverlayView: View? = null
    private var cachedParentScale: Pair<Float, Float>? = null
    private val overlayViews get() = listOfNotNull(overlayView, secondaryOverlayView)

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        initView(context, attrs)
    }

    /**
     * Defaults to FIT_WIDTH when there are no attributes or the videoSizeMode attribute is
     * missing.
     */
    private fun initView(context: Context, attrs: AttributeSet? = null) {
        var videoSizeModeAttr = VideoSizeMode.FIT_WIDTH.ordinal
        attrs?.let {
            val videoSizeModeAttrs = context.theme.obtainStyledAttributes(
                attrs, R.styleable.VideoPlayerView, 0, 0
            )
            videoSizeModeAttr = videoSizeModeAttrs.getInteger(
                R.styleable.VideoPlayerView_videoSizeMode,
                videoSizeModeAttr
            )
            // The typed array is recycled once the value has been read, because it is not used
            // again.
            videoSizeModeAttrs.recycle()
        }
        // Attaching to this view puts content_frame among its children, which the lazy
        // contentFrame lookup needs.
        LayoutInflater.from(context).inflate(R.layout.player_view_content, this, true)
        postVideoSizeMode(videoSizeModeAttr)
    }

    private fun postVideoSizeMode(sizeMode: Int) {
        // Posting delays the change until the view's message queue runs, so it is applied after
        // construction.
        post {
            contentFrame.resizeMode = ResizeModeMapper.toResizeMode(sizeMode)

            // Drop the cached parent scale once the next frame is ready to be drawn.
            this.postOnAnimation { cachedParentScale = null }
        }
    }

    // Scales the overlays to undo any scaling applied by their parents.
    private fun applyParentScale(scale: Pair<Float, Float>) {
        overlayViews.forEach { view ->
            view.pivotX = 0f
            view.pivotY = 0f
            view.scaleX = if (scale.first == 0f) 0f else max(1f, 1f / scale.first)
            view.scaleY = if (scale.second == 0f) 0f else max(1f, 1f / scale.second)
            val layoutParams = view.layoutParams
            // An unscaled axis fills its parent. Otherwise the size is the parent scale times the
            // frame size, so 0.5 and a 1000 px frame give 500 px.
            layoutParams.width = if (scale.first == 1f) {
                ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                (scale.first * contentFrame.width.toFloat()).toInt()
            }
            layoutParams.height = if (scale.second == 1f) {
                ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                (scale.second * contentFrame.height.toFloat()).toInt()
            }
            view.layoutParams = layoutParams
        }
    }

    /**
     * Only unprotected content that asks for animation gets player_overlay. For example, protected
     * content with animation requested still gets player_overlay_hls.
     */
    private fun layoutRes(isProtectedContent: Boolean, requestPlayerAnimation: Boolean) =
        if (isProtectedContent || !requestPlayerAnimation) R.layout.player_overlay_hls else R.layout.player_overlay

    /**
     * Always returns null. Callers reach the video through createView or getVideoContainer
     * instead.
     */
    override fun getView(): View? = null
    override fun createView(isProtectedContent: Boolean, requestPlayerAnimation: Boolean): View {
        ensureMainThread()
        contentFrame.run {
            // The frame is made visible here only on the animated, unprotected path. Otherwise it
            // keeps its visibility until setContentFrameAspectRatio runs.
            if (!isProtectedContent && requestPlayerAnimation) {
                visibility = VISIBLE
            }
            removeAllViews()
        }
        // Clearing the caches makes the next provider call inflate its stub again, instead of
        // returning views taken off the frame.
        overlayView = null
        secondaryOverlayView = null
        contentFrame.addView(LayoutInflater.from(contentFrame.context).inflate(R.layout.player_buffering, contentFrame, false))
        return contentFrame
    }

    override fun getDebugViewView(): DebugVideoView? {
        ensureMainThread()
        // Uses a debug view already in the hierarchy first, and inflates the stub only when no
        // view with that id is found.
        return (findViewById<DebugVideoView?>(R.id.debug_video_view) ?: findViewById<ViewStub?>(R.id.debug_video_view_stub)?.inflate() as DebugVideoView)
    }

    override fun getVideoContainer(): ViewGroup = contentFrame

    override fun createPlayerViews(
        isProtectedContent: Boolean,
        requestPlayerAnimation: Boolean,
        hasSecondaryOverlay: Boolean
    ): PlayerViewProvider {
        ensureMainThread()
        createView(isProtectedContent, requestPlayerAnimation)
        return object : PlayerViewProvider {
            override fun getOverlayView(): View {
                return findViewById<ViewStub>(R.id.player_overlay_stub).run {
                    // The overlay is inflated on the first call and the cached view is returned
                    // afterwards.
                    if (overlayView == null) {
                        layoutResource = layoutRes(isProtectedContent, requestPlayerAnimation)
                        overlayView = inflate()
                    }
                    overlayView!!
                }
            }

            override fun getSurfaceView(): View? {
                // Without a secondary overlay, this returns the field createView just cleared, so
                // the result is null.
                return if (hasSecondaryOverlay) {
                    findViewById<ViewStub>(R.id.surface_view_stub).run {
                        if (secondaryOverlayView == null) {
                            layoutResource = layoutRes(isProtectedContent, requestPlayerAnimation)
                            secondaryOverlayView = inflate()
                        }
                        secondaryOverlayView
                    }
                } else {
                    secondaryOverlayView
                }
            }

            override fun getContainer(): FrameLayout = findViewById(R.id.video_container)
        }
    }

    internal fun setContentFrameAspectRatio(aspectRatio: Float) {
        post {
            // Setting the ratio and then showing the frame also reveals frames that createView
            // left hidden.
            contentFrame.setAspectRatio(aspectRatio)
            contentFrame.visibility = VISIBLE
        }
    }

    override fun setVideoSizeMode(videoSizeMode: VideoSizeMode) {
        ensureMainThread()
        postVideoSizeMode(videoSizeMode.ordinal)
    }
}
