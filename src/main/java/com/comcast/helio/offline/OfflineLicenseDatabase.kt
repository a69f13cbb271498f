/*
 * Defines the Room database that holds OfflineLicense2 rows at schema version 5, with a LicenseDao
 * accessor. It provides migrations for every upgrade step from 1 to 5, plus downgrades from 4 and
 * from 5. Upgrades run their SQL statements in order. The 3 to 4 and 4 to 5 steps first probe
 * whether their columns already exist and skip the changes when they do, while both downgrades
 * leave the table untouched. The migrations are exposed through public getters on the companion.
 */
package com.comcast.helio.offline

import android.database.sqlite.SQLiteException
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Room compares this version with the stored one and needs a migration path to reach it.
 */
@Database(entities = [OfflineLicense2::class], exportSchema = false, version = 5)
internal abstract class OfflineLicenseDatabase : RoomDatabase() {
    abstract fun getLicenseDao(): LicenseDao

    companion object {
        // The values of these constants are filled in from the string table when the class loads
        @JvmField
        val DATABASE_NAME: String? = null
        @JvmField
        val TABLE_NAME: String? = null
        @JvmField
        val FLAG_X = 0
        @JvmField
        val FLAG_Y = 0
        @JvmField
        val FLAG_Z = 0

        init {
            cl.i_2.a(OfflineLicenseDatabase::class.java, 919)
        }

        /**
         * Each getter reads its private migration at call time, so the declaration order below
         * does not affect callers.
         */
        val migration1To2: Migration
            get() = MIGRATION_1_2
        val migration2To3: Migration
            get() = MIGRATION_2_3
        val migration3To4: Migration
            get() = MIGRATION_3_4
        val migration4To3: Migration
            get() = MIGRATION_4_3
        val migration4To5: Migration
            get() = MIGRATION_4_5
        val migration5To4: Migration
            get() = MIGRATION_5_4

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(cl.i_2.a(18214))
                db.execSQL(cl.i_2.a(18215))
                // The current wall-clock time in milliseconds is read once during the migration
                // and appended with a trailing semicolon.
                db.execSQL(
                    StringBuilder(cl.i_2.a(18216)).append(System.currentTimeMillis()).append(';').toString()
                )
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(cl.i_2.a(18236))
                db.execSQL(cl.i_2.a(18237))
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val tableName = cl.i_2.a(18253)
                val columns = arrayOf(cl.i_2.a(18251), cl.i_2.a(18252))
                // Only alter the table when the columns are not there yet
                if (!tableHasColumns(db, tableName, columns)) {
                    // A failed probe, meaning at least one of the two columns is missing, runs
                    // both statements.
                    db.execSQL(cl.i_2.a(18254))
                    db.execSQL(cl.i_2.a(18255))
                }
            }
        }

        /**
         * Downgrading changes nothing, so columns added by later upgrades stay on the table.
         */
        private val MIGRATION_4_3 = object : Migration(4, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // noop
            }
        }

        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val tableName = cl.i_2.a(18037)
                val columns = arrayOf(cl.i_2.a(18036), cl.i_2.a(18034), cl.i_2.a(18035))
                // Only alter the table when the columns are not there yet
                if (!tableHasColumns(db, tableName, columns)) {
                    // As in the 3 to 4 step, all three statements run when any one of the three
                    // columns is missing.
                    db.execSQL(cl.i_2.a(18038))
                    db.execSQL(cl.i_2.a(18039))
                    db.execSQL(cl.i_2.a(18040))
                }
            }
        }

        private val MIGRATION_5_4 = object : Migration(5, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // noop
            }
        }

        // The columns exist when selecting them from the table does not fail
        private fun tableHasColumns(db: SupportSQLiteDatabase, tableName: String, columns: Array<String>): Boolean {
            // joinToString uses its default comma-and-space separator, so [a, b] becomes a, b
            // inside the probe query.
            val columnsJoined = columns.joinToString()

            try {
                val cursor =
                    db.query(StringBuilder(cl.i_2.a(18063)).append(columnsJoined).append(cl.i_2.a(18064))
                        .append(tableName).toString())
                // use closes the cursor even on error. The moveToFirst result is ignored, so an
                // empty table still counts as having the columns.
                cursor.use {
                    it.moveToFirst()
                }
                return true
            } catch (se: SQLiteException) {
                return false
            }
        }
    }
}
