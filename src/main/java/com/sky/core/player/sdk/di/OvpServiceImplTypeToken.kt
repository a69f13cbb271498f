/*
 * Supplies OVPServiceImpl to Kodein as a token held in the TypeReference superclass.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.ovpService.OVPServiceImpl
import org.kodein.type.TypeReference

class OvpServiceImplTypeToken: TypeReference<OVPServiceImpl>()
