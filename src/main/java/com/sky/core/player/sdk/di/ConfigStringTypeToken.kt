/*
 * Its superType is read in AddonManagerBinding as the String lookup type.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import org.kodein.type.TypeReference

internal class ConfigStringTypeToken : TypeReference<String>()
