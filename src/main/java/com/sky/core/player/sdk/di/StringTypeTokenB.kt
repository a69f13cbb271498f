/*
 * A TypeReference subclass capturing String, and a distinct class from the other String tokens.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import org.kodein.type.TypeReference

class StringTypeTokenB : TypeReference<String>()
