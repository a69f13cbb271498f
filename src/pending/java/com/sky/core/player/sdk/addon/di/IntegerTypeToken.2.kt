/*
 * Declares a type token whose superType captures Int for generic lookups.
 */
package com.sky.core.player.sdk.addon.di

import org.kodein.type.TypeReference

class IntegerTypeToken : TypeReference<Int>()
