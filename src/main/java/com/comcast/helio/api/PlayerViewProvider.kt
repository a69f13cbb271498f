package com.comcast.helio.api

import android.view.View
import android.view.ViewGroup

/**
 * Interface for providing player view components.
 */
interface PlayerViewProvider {
    
    /**
     * This may return null when no surface view exists, so callers must handle that.
     */
    fun getSurfaceView(): View?

    fun getContainer(): ViewGroup
    
    fun getOverlayView(): View
}
