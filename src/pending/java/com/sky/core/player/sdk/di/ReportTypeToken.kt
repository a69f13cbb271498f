/*
 * Kodein type reference for report.Reporter; both constructors yield the same token.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import org.kodein.type.TypeReference
import report.Reporter

class ReportTypeToken() : TypeReference<Reporter>() {
    constructor(i: Int) : this()
}
