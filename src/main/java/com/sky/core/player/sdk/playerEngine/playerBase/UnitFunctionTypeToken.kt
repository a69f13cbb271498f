/*
 * Kodein type token that keeps the full () -> Unit function type despite erasure.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.playerEngine.playerBase

import org.kodein.type.TypeReference

class UnitFunctionTypeToken : TypeReference<() -> Unit>()
