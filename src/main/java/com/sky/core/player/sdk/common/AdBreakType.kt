/*
 * Kinds of ad break, each with an integer code equal to its ordinal.
 */
package com.sky.core.player.sdk.common

enum class AdBreakType constructor(val code: Int)   {
    MainContent(0),
    Advert(1),
    PreAdBreak(2),
    PostAdBreak(3);
}
