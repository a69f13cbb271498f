/*
 * Lists the event kinds and pairs each with the exact string sent as its event name, so callers
 * should use convivaName rather than the constant's own name.
 */
package com.sky.core.player.sdk.addon.conviva

enum class ConvivaEvent(val convivaName: String) {
    /**
     * The sent name can differ from the constant name, as here and at PlayoutRequested, so looking
     * an event up by its constant name would not match.
     */
    Diagnostics("ErrorDiagnostics"),
    LiveOffset("LiveOffset"),
    AirPlayStarted("AirPlayStarted"),
    AirPlayEnded("AirPlayEnded"),
    PIPStarted("PiPStarted"),
    PIPEnded("PiPEnded"),
    TextTrackChanged("TextTrackChanged"),
    AudioTrackChanged("AudioTrackChanged"),
    RetryStarted("RetryStarted"),
    RetrySucceeded("RetrySucceeded"),
    PlayoutRequested("PlayoutRequest"),
    FetchedAds("FetchedAds"),
    PlayerInitialized("PlayerInitialized"),
    DRM("DRM"),
    VideoStartUpTime("VideoStartUpTime"),
    StartUpOptions("StartUpOptions"),
    Warning("Warning"),
    Discontinuity("Discontinuity"),
    Bookmark("Bookmark"),
    AdCue("AdCue"),
    TimedMetadata("TimedMetadata"),
    DeviceHealth("DeviceHealth"),
    PlayerNetworkAccessEvent("PlayerNetworkAccessEvent"),
    UserAgentChanged("UserAgentChanged"),
    /**
     * These two names start in lowercase, unlike the rest, and string comparisons are
     * case-sensitive.
     */
    BitrateCapRequested("bitrateCapRequested"),
    BitrateCapApplied("bitrateCapApplied"),
    AdaptiveTrackSelectionChanged("AdaptiveTrackSelectionChanged")
}
