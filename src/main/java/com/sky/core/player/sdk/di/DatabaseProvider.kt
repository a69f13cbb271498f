/*
 * Creates a new SdkDatabasesImpl from the Context captured in the constructor on every call, and
 * ignores the binding context.
 */
package com.sky.core.player.sdk.di

import android.content.Context
import com.sky.core.player.sdk.db.SdkDatabasesImpl
import org.kodein.di.bindings.NoArgBindingDI

internal class DatabaseProvider(private val context: Context) : (NoArgBindingDI<*>) -> SdkDatabasesImpl {
    override fun invoke(bindings: NoArgBindingDI<*>): SdkDatabasesImpl {
        return SdkDatabasesImpl(context)
    }
}
