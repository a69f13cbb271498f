package com.sky.core.player.addon.common

import java.util.Date

/**
 * Default implementation of [DateHolder] that always returns the current date.
 *
 * A date that is set is kept, but reading [date] still gives the current date.
 */
class DateHolderImpl : DateHolder {
    /**
     * The initial value only fills the backing field; the getter never reads it.
     */
    override var date: Date = Date()
        get() = Date()
}
