/*
 * Type token for OvpSessionHandler, letting Kodein key bindings on the full type.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.ovpService.OvpSessionHandler
import org.kodein.type.TypeReference

class OvpServiceTypeToken: TypeReference<OvpSessionHandler>()
