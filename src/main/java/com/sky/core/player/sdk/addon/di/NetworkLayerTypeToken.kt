/*
 * A Kodein type token that captures the RequestSender type for DI bindings and lookups.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.networkLayer.RequestSender
import org.kodein.type.TypeReference

class NetworkLayerTypeToken : TypeReference<RequestSender>()
