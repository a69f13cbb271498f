package com.sky.core.player.sdk.data

import app.error.ServiceException

/**
 * Holds the [sessionOptions], the [sessionItem], the [sessionMetadata] and the [onOvpError] callback of a session.
 */
data class SessionConfig internal constructor(
    val sessionOptions: PlayerConfiguration,
    val sessionItem: SessionItem,
    val sessionMetadata: SessionMetadata,
    val onOvpError: (serviceException: ServiceException) -> Unit
)
