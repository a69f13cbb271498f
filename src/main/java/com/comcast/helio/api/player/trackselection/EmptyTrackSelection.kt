/*
 * Declares an internal class with no body, members or constructor parameters.
 */
package com.comcast.helio.api.player.trackselection

internal class EmptyTrackSelection
