package com.sky.core.player.addon.common

import java.util.Date

/**
 * Interface for holding a date value.
 */
interface DateHolder {

    /**
     * The date value of this holder.
     */
    var date: Date
}
