/*
 * Super type token that lets Kodein resolve StatFs bindings by type.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.downloads

import android.os.StatFs
import org.kodein.type.TypeReference

class StatFsTypeToken : TypeReference<StatFs>()
