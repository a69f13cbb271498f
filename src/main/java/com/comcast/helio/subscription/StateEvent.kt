/*
 * Event marking a STARTED or PROCESSED state, with EventTime defaulting to null.
 */
package com.comcast.helio.subscription

data class StateEvent(val state: State, val eventTime: EventTime? = null) : Event() {
    enum class State {
        STARTED,
        PROCESSED
    }
}
