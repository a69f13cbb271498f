/*
 * IOException that carries a reason message and a required, non-null underlying cause.
 */
package com.comcast.helio.drm

import java.io.IOException

data class DrmException(val reason: String, override val cause: Throwable): IOException(reason, cause)
