/*
 * Gives the same String key as StringTypeToken, so only tags separate them.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import org.kodein.type.TypeReference

internal class AddonNameTypeToken : TypeReference<String>()
