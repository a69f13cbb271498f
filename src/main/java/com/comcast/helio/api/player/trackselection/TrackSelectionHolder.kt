/*
 * Declares an empty internal class with no members or state.
 */
package com.comcast.helio.api.player.trackselection

internal class TrackSelectionHolder
