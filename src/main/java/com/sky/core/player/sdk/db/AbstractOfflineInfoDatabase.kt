/*
 * Defines the Room database for the offline and states tables at schema version 3, with DAOs
 * reached through DaoProvider and column conversions through DatabaseConverters. The companion
 * keeps four ContextMigration singletons: two upgrades and two downgrades. Each upgrade probes for
 * columns with canSelectColumns and runs its schema statement only when the probe fails, and the
 * downgrades run no SQL.
 */
package com.sky.core.player.sdk.db

import android.database.sqlite.SQLiteException
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import java.io.File
import strings.StringDecoder

@Database(
    entities = [
        OfflineInfo::class,
        StateEntity::class
    ],
    version = 3,
    exportSchema = false
)
@TypeConverters(DatabaseConverters::class)
abstract class AbstractOfflineInfoDatabase: RoomDatabase(), DaoProvider {

    companion object {

        init {
            StringDecoder.register(AbstractOfflineInfoDatabase::class.java, 251)
        }

        const val ZERO_V = 0

        const val ZERO_W = 0

        const val ZERO_X = 0

        const val ZERO_Y = 0

        private val MIGRATION_1_2: ContextMigration = object : ContextMigration(
            startVersion = 1,
            endVersion = 2
        ) {

            override fun migrate(db: SupportSQLiteDatabase) {

                // Because the statement runs only on a failed probe, a database whose select
                // already works is passed over.
                if (!canSelectColumns(db, StringDecoder.decode(14954), arrayOf(StringDecoder.decode(14953)))) {

                    db.execSQL(StringDecoder.decode(14955))
                }

                // The statement ends with the current time in milliseconds and a semicolon, so its
                // value depends on when the migration runs.
                db.execSQL("${StringDecoder.decode(14956)}${System.currentTimeMillis()};")

                db.execSQL(StringDecoder.decode(14957))

                // This reads context, so context must be assigned before migrate runs, or
                // Delegates.notNull throws IllegalStateException.
                this.deleteDatabaseFile()
            }

            private fun deleteDatabaseFile() {

                val databaseFile: File = this.context.getDatabasePath(StringDecoder.decode(14951))

                if (databaseFile.exists()) {

                    databaseFile.delete()
                }
            }
        }

        private val MIGRATION_2_1: ContextMigration = object : ContextMigration(
            startVersion = 2,
            endVersion = 1
        ) {

            override fun migrate(database: SupportSQLiteDatabase) { /* no-op */ }
        }

        private val MIGRATION_2_3: ContextMigration = object : ContextMigration(
            startVersion = 2,
            endVersion = 3
        ) {

            override fun migrate(db: SupportSQLiteDatabase) {

                if (!canSelectColumns(db, StringDecoder.decode(14935), arrayOf(StringDecoder.decode(14934)))) {

                    db.execSQL(StringDecoder.decode(14936))
                }
            }
        }

        private val MIGRATION_3_2: ContextMigration = object : ContextMigration(
            startVersion = 3,
            endVersion = 2
        ) {

            override fun migrate(database: SupportSQLiteDatabase) { }
        }

        /**
         * Each getter returns the same companion instance, so a context assigned to it stays for
         * later calls.
         */
        fun getMigration2To1() = this.MIGRATION_2_1

        fun getMigration3To2() = this.MIGRATION_3_2

        fun getMigration1To2() = this.MIGRATION_1_2

        fun getMigration2To3() = this.MIGRATION_2_3

        // Probes the table with a select of the given columns; a SQLiteException means they are not all there.
        private fun canSelectColumns(db: SupportSQLiteDatabase, table: String, columns: Array<String>): Boolean {

            return try {

                // Columns are joined with ", ". For example, arrayOf("a", "b") gives "a, b", which
                // is placed between two decoded fragments and the table name.
                db.query(StringDecoder.decode(14919) + columns.joinToString() + StringDecoder.decode(14920) + table).use {

                    // An empty table still counts as a pass, because the result of moveToFirst is
                    // discarded; use closes the cursor either way.
                    it.moveToFirst()
                }

                true
            } catch (e: SQLiteException) {

                // Only SQLiteException is turned into false; other exceptions propagate.
                false
            }
        }
    }
}
