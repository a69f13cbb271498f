package app.download

/**
 * The VOD playout under the name the OVP provider's prefetchSession and the playout mappers use:
 * the one playout kind that CommonMappers' exhaustive whens list besides the others.
 */
typealias AnalyticsListener = VodPlayout
