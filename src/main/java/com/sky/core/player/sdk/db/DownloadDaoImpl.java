/*
 * Stores and reads StateEntity rows through Room. The constructor builds one insertion adapter,
 * one deletion adapter and one shared clear statement, and every later call reuses them. Reads
 * rebuild StateEntity objects from cursor columns. One DatabaseConverters instance turns the state
 * and ovpState fields into strings for binding and parses them back when reading. Each of the five
 * query and write methods first asserts that it is not inside a suspending transaction. Each write
 * runs in its own transaction, which is marked successful only after the statement finishes, so an
 * exception rolls the change back.
 */
package com.sky.core.player.sdk.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import strings.StringDecoder;

public final class DownloadDaoImpl implements StateDao {
    /**
     * Shared by all methods; every transaction and query here goes through this one database.
     */
    private final RoomDatabase __db;
    private final EntityDeletionOrUpdateAdapter<StateEntity> __deleteAdapterOfStateEntity;
    private final EntityInsertionAdapter<StateEntity> __insertAdapterOfStateEntity;
    private final SharedSQLiteStatement __preparedStmtOfClear;
    /**
     * Shared by the insert binder and both read paths, so the same string form of state and
     * ovpState is written and parsed.
     */
    private final DatabaseConverters __databaseConverters = new DatabaseConverters();

    public DownloadDaoImpl(RoomDatabase db) {
        super();
        this.__db = db;
        // Room calls createQuery to get the SQL and bind to fill its placeholders for each entity;
        // the statement is reused for every call on this instance.
        this.__insertAdapterOfStateEntity = new EntityInsertionAdapter<StateEntity>(db) {
            @Override
            public final String createQuery() {
                return StringDecoder.decode(13505);
            }

            // Binds the entity's fields to placeholders 1..7 of the insert statement.
            @Override
            public final void bind(SupportSQLiteStatement stmt, StateEntity entity) {
                // Each nullable field goes through bindNull when null, so bindString only ever
                // receives non-null values.
                if (entity.getContentId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getContentId());
                }
                if (entity.getTransactionId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getTransactionId());
                }
                if (entity.getAssetId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.getAssetId());
                }
                if (entity.getUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.getUrl());
                }
                // The converter's output can be null, so it gets the same null check as the plain
                // string fields.
                String state = __databaseConverters.stateToString(entity.getState());
                if (state == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, state);
                }
                String ovpState = __databaseConverters.ovpStateToString(entity.getOvpState());
                if (ovpState == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, ovpState);
                }
                // The id is bound last, at placeholder 7, so the insert SQL must list its columns
                // in exactly this order.
                if (entity.getId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, entity.getId());
                }
            }
        };
        // handle binds one entity through bind below and executes the delete; a key that matches
        // no row changes nothing.
        this.__deleteAdapterOfStateEntity = new EntityDeletionOrUpdateAdapter<StateEntity>(db) {
            @Override
            public final String createQuery() {
                return StringDecoder.decode(13539);
            }

            // Only the key is bound; it identifies the row to delete.
            @Override
            public final void bind(SupportSQLiteStatement stmt, StateEntity entity) {
                if (entity.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getId());
                }
            }
        };
        // Held as a SharedSQLiteStatement so clear can acquire and release the same compiled
        // statement instead of recompiling it on each call.
        this.__preparedStmtOfClear = new SharedSQLiteStatement(db) {
            @Override
            public final String createQuery() {
                return StringDecoder.decode(13545);
            }
        };
    }

    /**
     * This DAO needs no extra converter classes beyond the DatabaseConverters instance it builds
     * itself, so the list is always empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public final void clear() {
        RoomDatabase db = this.__db;
        db.assertNotSuspendingTransaction();
        SharedSQLiteStatement preparedStmt = this.__preparedStmtOfClear;
        // The statement is acquired before the transaction opens and released in finally, so it
        // goes back for reuse even when the delete throws.
        SupportSQLiteStatement stmt = preparedStmt.acquire();
        db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            // Reached only if executeUpdateDelete returns normally; otherwise endTransaction rolls
            // back and the table keeps its rows.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            preparedStmt.release(stmt);
        }
    }

    @Override
    public final void delete(StateEntity stateEntity) {
        RoomDatabase db = this.__db;
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Runs inside the transaction opened above, so a failure rolls back the delete.
            this.__deleteAdapterOfStateEntity.handle(stateEntity);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public final StateEntity get(String key) {
        // Takes a pooled query with one argument slot; query.release in finally returns it to the
        // pool whether or not reading succeeds.
        RoomSQLiteQuery query = RoomSQLiteQuery.Companion.acquire(StringDecoder.decode(14531), 1);
        String firstColumnName = StringDecoder.decode(14532);
        // A null key is bound as SQL NULL rather than passed to bindString.
        if (key == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, key);
        }
        RoomDatabase db = this.__db;
        db.assertNotSuspendingTransaction();
        // The false flag asks for the cursor as-is, without copying it first, and null means no
        // cancellation signal.
        Cursor cursorQuery = DBUtil.query(db, query, false, null);
        try {
            // Every column index is resolved before any row is read, so a missing column throws
            // here instead of yielding a half-built entity.
            int contentIdIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery, firstColumnName);
            int assetIdIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery, StringDecoder.decode(14533));
            int urlIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery, StringDecoder.decode(14534));
            int metadataIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery, StringDecoder.decode(14535));
            int stateIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery, StringDecoder.decode(14536));
            int ovpStateIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery, StringDecoder.decode(14537));
            int keyIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery, StringDecoder.decode(14538));
            StateEntity stateEntity = null;
            // Only the first row is used. With no rows the method returns null, and any extra rows
            // are ignored.
            if (cursorQuery.moveToFirst()) {
                // Arguments follow the index order resolved above; NULL columns become null, and
                // the two state columns pass through the converters, which also receive null for
                // NULL cells.
                stateEntity = new StateEntity(cursorQuery.isNull(contentIdIndex) ? null : cursorQuery.getString(contentIdIndex), cursorQuery.isNull(assetIdIndex) ? null : cursorQuery.getString(assetIdIndex), cursorQuery.isNull(urlIndex) ? null : cursorQuery.getString(urlIndex), cursorQuery.isNull(metadataIndex) ? null : cursorQuery.getString(metadataIndex), this.__databaseConverters.stringToState(cursorQuery.isNull(stateIndex) ? null : cursorQuery.getString(stateIndex)), this.__databaseConverters.stringToOvpState(cursorQuery.isNull(ovpStateIndex) ? null : cursorQuery.getString(ovpStateIndex)), cursorQuery.isNull(keyIndex) ? null : cursorQuery.getString(keyIndex));
            }
            return stateEntity;
        } finally {
            cursorQuery.close();
            query.release();
        }
    }

    @Override
    public final List<StateEntity> getAll() {
        // The query has no arguments, so it is acquired with zero slots.
        RoomSQLiteQuery query = RoomSQLiteQuery.Companion.acquire(StringDecoder.decode(14530), 0);
        RoomDatabase db = this.__db;
        db.assertNotSuspendingTransaction();
        Cursor cursorQuery = DBUtil.query(db, query, false, null);
        try {
            int count = cursorQuery.getCount();
            // getCount presizes the list; an empty table gives an empty list, never null.
            ArrayList<StateEntity> arrayList = new ArrayList<>(count);
            // Columns are read by position in the query's select order.
            while (cursorQuery.moveToNext()) {
                // This relies on the select listing its seven columns in constructor order; NULL
                // cells become null before conversion.
                arrayList.add(new StateEntity(cursorQuery.isNull(0) ? null : cursorQuery.getString(0), cursorQuery.isNull(1) ? null : cursorQuery.getString(1), cursorQuery.isNull(2) ? null : cursorQuery.getString(2), cursorQuery.isNull(3) ? null : cursorQuery.getString(3), this.__databaseConverters.stringToState(cursorQuery.isNull(4) ? null : cursorQuery.getString(4)), this.__databaseConverters.stringToOvpState(cursorQuery.isNull(5) ? null : cursorQuery.getString(5)), cursorQuery.isNull(6) ? null : cursorQuery.getString(6)));
            }
            return arrayList;
        } finally {
            cursorQuery.close();
            query.release();
        }
    }

    @Override
    public final void insertOrReplace(StateEntity stateEntity) {
        RoomDatabase db = this.__db;
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Whether an existing row is replaced depends on the conflict clause in the SQL that
            // the adapter's createQuery returns.
            this.__insertAdapterOfStateEntity.insert(stateEntity);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
