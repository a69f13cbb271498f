/*
 * Defines the sink that CvLogger sends formatted lines to. By default, formatTag returns the tag
 * unchanged.
 */
package com.sky.core.player.sdk.cvLogger.delegates

import com.sky.core.player.sdk.cvLogger.LogPriority

interface LogDelegate {
    fun log(priority: LogPriority, tag: String, message: String)

    fun formatTag(tag: String) = tag

    companion object
}
