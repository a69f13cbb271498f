/*
 * String type token for Kodein, kept in the TypeReference supertype.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import org.kodein.type.TypeReference

class StringTypeTokenAlt: TypeReference<String>()
