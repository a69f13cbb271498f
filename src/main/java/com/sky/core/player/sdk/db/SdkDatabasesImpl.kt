/*
 * Builds one Room offline-info database and wraps its two DAOs so that writes also tell registered
 * TableObserver instances which table and row changed. RoomOfflineDb owns the Room instance and
 * passes reads straight through. Its insertOrReplace and delete wrappers report the entity key,
 * and clear reports null for the whole table. The owner keeps the observer list and a
 * DbFileNameCollector that Room's open callback fills. addObserver replays the collected file
 * names to each new observer before adding it to the list.
 */
package com.sky.core.player.sdk.db

import android.content.Context
import androidx.room.Room
import strings.StringDecoder

/**
 * Central holder/provider of all SDK databases.
 * It only exposes the offline info DB (Room).
 */
class SdkDatabasesImpl(applicationContext: Context) : RoomDatabaseBase() {

    // Simple pub/sub storage so we can notify observers when any DAO mutates the DB
    private val observers: MutableList<TableObserver> = ArrayList<TableObserver>()

    /**
     * The collector must be declared before offlineDb, because RoomOfflineDb reads owner.collector
     * while it builds its Room instance. Swapping these declarations would make it read the field
     * before it is set.
     */
    private val collector: DbFileNameCollector = DbFileNameCollector()

    private val offlineDb: DaoProvider = RoomOfflineDb(applicationContext, this)

    override fun getDatabase(): DaoProvider = offlineDb

    class RoomOfflineDb(context: Context, private val owner: SdkDatabasesImpl) : DaoProvider {

        /**
         * Migrations are registered in both directions between versions 1, 2 and 3, and only the
         * two upgrade migrations receive the context. Room opens the database on first access
         * rather than in build(), so that is when the collector records the file name.
         */
        private val db: AbstractOfflineInfoDatabase = Room.databaseBuilder(
            context,
            AbstractOfflineInfoDatabase::class.java,
            StringDecoder.decode(8394)
        ).addMigrations(
            AbstractOfflineInfoDatabase.getMigration1To2().apply { this.context = context },
            AbstractOfflineInfoDatabase.getMigration2To1(),
            AbstractOfflineInfoDatabase.getMigration2To3().apply { this.context = context },
            AbstractOfflineInfoDatabase.getMigration3To2()
        ).allowMainThreadQueries().addCallback(owner.collector).build()

        /**
         * Each call returns a new wrapper. Writes call notifyObservers only after the Room call
         * returns, so a write that throws notifies nobody.
         */
        override fun getOfflineInfoDao(): OfflineInfoDao =
            object : OfflineInfoDao {
                override fun getAll(): List<OfflineInfo> {
                    return getDatabase().getOfflineInfoDao().getAll()
                }

                override fun insertOrReplace(offlineInfo: OfflineInfo) {
                    getDatabase().getOfflineInfoDao().insertOrReplace(offlineInfo)
                    // Notify observers of a single-row change for this table
                    owner.notifyObservers(
                        StringDecoder.decode(24439),
                        StringDecoder.decode(24440),
                        offlineInfo.contentId
                    )
                }

                override fun delete(offlineInfo: OfflineInfo) {
                    getDatabase().getOfflineInfoDao().delete(offlineInfo)
                    owner.notifyObservers(
                        StringDecoder.decode(24442),
                        StringDecoder.decode(24443),
                        offlineInfo.contentId
                    )
                }

                override fun clear() {
                    getDatabase().getOfflineInfoDao().clear()
                    // Full-table change (id = null)
                    owner.notifyObservers(
                        StringDecoder.decode(24445),
                        StringDecoder.decode(24444),
                        null
                    )
                }

                override fun get(contentId: String): OfflineInfo? {
                    return getDatabase().getOfflineInfoDao().get(contentId)
                }
            }

        /**
         * Follows the same pattern as the offline-info wrapper, with entity.id as the reported row
         * key.
         */
        override fun getStateDao(): StateDao =
            object : StateDao {
                override fun getAll(): List<StateEntity> {
                    return getDatabase().getStateDao().getAll()
                }

                override fun insertOrReplace(entity: StateEntity) {
                    getDatabase().getStateDao().insertOrReplace(entity)
                    // Notify observers of a single-row change for this table
                    owner.notifyObservers(
                        StringDecoder.decode(24193),
                        StringDecoder.decode(24194),
                        entity.id
                    )
                }

                override fun delete(entity: StateEntity) {
                    getDatabase().getStateDao().delete(entity)
                    owner.notifyObservers(
                        StringDecoder.decode(24196),
                        StringDecoder.decode(24197),
                        entity.id
                    )
                }

                override fun clear() {
                    getDatabase().getStateDao().clear()
                    // Full-table change (id = null)
                    owner.notifyObservers(
                        StringDecoder.decode(24199),
                        StringDecoder.decode(24198),
                        null
                    )
                }

                override fun get(id: String): StateEntity? {
                    return getDatabase().getStateDao().get(id)
                }
            }

        fun getDatabase(): AbstractOfflineInfoDatabase {
            return db
        }
    }

    /**
     * Only names collected before this call are replayed. A database opened later adds its name to
     * the list without calling any observer. Registering the same observer twice leaves two
     * entries, so it receives every row notification twice.
     */
    override fun addObserver(observable: TableObserver) {
        // Replay already-discovered db file names to the newly registered observer
        for (name in collector.fileNames) {
            observable.onDatabaseChanged(name)
        }
        observers.add(observable)
    }

    /**
     * List.remove takes out only the first entry equal to the observer, so an observer added twice
     * stays registered once.
     */
    override fun removeObserver(observable: TableObserver) {
        observers.remove(observable)
    }

    /**
     * Observers are called in registration order on the thread that made the DAO write, which may
     * be the main thread because main-thread queries are allowed.
     */
    private fun notifyObservers(dbName: String, tableName: String, primaryKeyOrNull: String?) {
        for (o in observers) {
            o.onRowChanged(dbName, tableName, primaryKeyOrNull)
        }
    }
}
