package com.sky.core.player.sdk.cvcue

import com.sky.core.player.sdk.trigger.RangeTrigger

/** The cue a [RangeTrigger] fires for, under the name the cue classes read. */
internal val RangeTrigger.cueWrapper: CvCueHandler
    get() = cvCueWrapper
