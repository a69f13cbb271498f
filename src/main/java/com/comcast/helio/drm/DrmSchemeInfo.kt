/*
 * DRM init data signal; when no id is passed, each instance gets a random id.
 */
package com.comcast.helio.drm

import app.signal.TypedSignal
import java.util.UUID

data class DrmSchemeInfo(override val id: String=UUID.randomUUID().toString(), override val data: Set<SchemeInitData>) : TypedSignal<Set<SchemeInitData>>
