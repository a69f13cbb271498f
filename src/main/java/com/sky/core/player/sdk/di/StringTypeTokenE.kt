/*
 * One more TypeReference subclass capturing String, distinct from the other String tokens.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import org.kodein.type.TypeReference

class StringTypeTokenE : TypeReference<String>()
