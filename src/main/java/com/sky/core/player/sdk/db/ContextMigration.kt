/*
 * Extends Room's Migration with a Context assigned after construction; reading it earlier throws,
 * because it is backed by Delegates.notNull.
 */
package com.sky.core.player.sdk.db

import android.content.Context
import androidx.room.migration.Migration
import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

abstract class ContextMigration(startVersion: Int, endVersion: Int): Migration(
    startVersion,
    endVersion
) {

    private val contextDelegate: ReadWriteProperty<ContextMigration, Context> = Delegates.notNull()

    var context: Context by this.contextDelegate
}
