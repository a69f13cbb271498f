/*
 * Runtime Kodein key for CvCueTriggerControllerImpl, the type CvCueHandlerBinding constructs, kept
 * via the generic superclass argument.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.cvcue.CvCueTriggerControllerImpl
import org.kodein.type.TypeReference

internal class CvCueHandlerTypeToken : TypeReference<CvCueTriggerControllerImpl>()
