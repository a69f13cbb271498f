package app.download

/**
 * The playout that the OVP provider's loadSession answers with: a single live event's.
 */
typealias AdStatus = LiveEventRequest
