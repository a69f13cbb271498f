package com.sky.core.player.sdk.sessionController

/**
 * Offered to the session listener for an ad break the viewer has not watched: play it, skip it
 * (null when the break has no ads to skip) or dismiss the prompt.
 */
class UnwatchedAdBreakPrompt(
    val play: () -> Unit,
    val skip: (() -> Unit)?,
    val dismiss: () -> Unit,
)
