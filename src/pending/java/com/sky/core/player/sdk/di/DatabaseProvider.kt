package com.sky.core.player.sdk.di

import android.content.Context
import com.sky.core.player.sdk.db.SdkDatabasesImpl
import org.kodein.di.bindings.o_2

internal class DatabaseProvider(private val context: Context) : (o_2<*>) -> SdkDatabasesImpl {
    /**
     * Builds a new SdkDatabasesImpl from the captured context on every call and ignores the
     * bindings.
     */
    override fun invoke(bindings: o_2<*>): SdkDatabasesImpl {
        return SdkDatabasesImpl(context)
    }
}
