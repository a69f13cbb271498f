/*
 * Despite its name, this token captures CompletableJob, not CoroutineScope, as its type argument.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import kotlinx.coroutines.CompletableJob
import org.kodein.type.TypeReference

class CoroutineScopeTypeToken : TypeReference<CompletableJob>()
