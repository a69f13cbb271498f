@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.sky.core.player.sdk.playerEngine.playerBase

import org.kodein.type.TypeReference

/**
 * The nullable CompanionAdData? type argument is captured as written for Kodein.
 */
class CompanionAdDataToken : TypeReference<CompanionAdData?>()
