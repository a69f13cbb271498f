/*
 * Super type token that lets Kodein resolve AddonManagerAction with its full generic type at
 * runtime.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.sessionController.AddonManagerAction
import org.kodein.type.TypeReference

public class AddonManagerActionToken : TypeReference<AddonManagerAction>()
