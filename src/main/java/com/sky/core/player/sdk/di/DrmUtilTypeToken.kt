/*
 * Token that identifies SdkVersionChecker to Kodein through its TypeReference supertype.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.util.SdkVersionChecker
import org.kodein.type.TypeReference

class DrmUtilTypeToken: TypeReference<SdkVersionChecker>()
