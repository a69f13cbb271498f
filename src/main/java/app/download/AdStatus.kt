package app.download

/**
 * The playout that the OVP provider's loadSession answers with (the app's provider answers with
 * any PlayoutResponse).
 */
typealias AdStatus = PlayoutResponse
