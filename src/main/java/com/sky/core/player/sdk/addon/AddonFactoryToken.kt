/*
 * Captures the AddonFactory type as a Kodein TypeReference subclass.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon

import org.kodein.type.TypeReference

class AddonFactoryToken : TypeReference<AddonFactory>()
