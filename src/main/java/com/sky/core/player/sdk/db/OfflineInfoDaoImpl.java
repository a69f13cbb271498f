/*
 * Reads and writes OfflineInfo rows through the RoomDatabase given to the constructor. The
 * constructor prepares an insert adapter binding id, bookmark, timestamp and metadata, a delete
 * adapter keyed by id, and a shared statement for clear. Each write runs in its own transaction
 * after assertNotSuspendingTransaction. getAll and get run one query each and rebuild entities
 * from the cursor. Metadata goes through one DatabaseConverters instance, which turns the map into
 * a string on write and back into a HashMap on read.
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
import java.util.HashMap;
import java.util.List;

import strings.StringDecoder;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineInfoDaoImpl implements OfflineInfoDao {
  private final RoomDatabase database;

  // Built once in the constructor and reused by every insertOrReplace call.
  private final EntityInsertionAdapter<OfflineInfo> insertAdapter;

  // Binds only the id, so delete matches rows by id alone and ignores the entity's other fields.
  private final EntityDeletionOrUpdateAdapter<OfflineInfo> deleteAdapter;

  // Acquired and released by clear, so repeated calls can reuse one compiled statement.
  private final SharedSQLiteStatement clearStatement;

  // One instance serves both directions, so whatever mapToJson writes must be readable by
  // jsonToMap.
  private final DatabaseConverters converter = new DatabaseConverters();

  public OfflineInfoDaoImpl(final RoomDatabase database) {
    this.database = database;
    insertAdapter = new EntityInsertionAdapter<OfflineInfo>(database) {
      @Override
      public final String createQuery() {
        return StringDecoder.decode(21948);
      }

      @Override
      public final void bind(final SupportSQLiteStatement statement,
          final OfflineInfo entity) {
        // Indices are 1-based: 1 id, 2 bookmark, 3 timestamp, 4 metadata. Null goes through
        // bindNull, non-null through bindString.
        if (entity.getContentId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getContentId());
        }
        statement.bindLong(2, entity.getBookmark());
        statement.bindLong(3, entity.getTimestamp());
        // The metadata map becomes a string before binding. A null result goes through bindNull, like a
        // null id.
        final String _tmp1 = converter.mapToJson(entity.getMetadata());
        if (_tmp1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp1);
        }
      }
    };
    deleteAdapter = new EntityDeletionOrUpdateAdapter<OfflineInfo>(database) {
      @Override
      public final String createQuery() {
        return StringDecoder.decode(21980);
      }

      @Override
      public final void bind(final SupportSQLiteStatement statement,
          final OfflineInfo entity) {
        if (entity.getContentId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getContentId());
        }
      }
    };
    // Binds no parameters, so every clear runs the same statement unchanged.
    clearStatement = new SharedSQLiteStatement(database) {
      @Override
      public final String createQuery() {
        return StringDecoder.decode(21997);
      }
    };
  }

  @Override
  public final void insertOrReplace(final OfflineInfo offlineInfo) {
    // setTransactionSuccessful() is reached only if insert() returns without throwing, and
    // endTransaction() runs on every path.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // If binding or the SQL throws, setTransactionSuccessful is skipped and endTransaction rolls
      // the insert back.
      insertAdapter.insert(offlineInfo);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Runs the id-keyed delete inside a transaction; if no row has that id, handle changes nothing
  // and the transaction still commits.
  @Override
  public final void delete(final OfflineInfo offlineInfo) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      deleteAdapter.handle(offlineInfo);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public final void clear() {
    database.assertNotSuspendingTransaction();
    // The statement is taken before the transaction and is always handed back through release(), even
    // if executeUpdateDelete() throws.
    final SupportSQLiteStatement _stmt = clearStatement.acquire();
    database.beginTransaction();
    try {
      // The affected-row count returned here is discarded.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      clearStatement.release(_stmt);
    }
  }

  @Override
  public final List<OfflineInfo> getAll() {
    final String _sql = StringDecoder.decode(14386);
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.Companion.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Capacity comes from the cursor's row count; with no rows the loop never runs and an empty
      // list, not null, is returned.
      final List<OfflineInfo> _result = new ArrayList<OfflineInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpContentId;
        if (_cursor.isNull(0)) {
          _tmpContentId = null;
        } else {
          _tmpContentId = _cursor.getString(0);
        }
        final int _tmpBookmarkValue;
        // Bookmark is read as an int and timestamp as a long, matching the OfflineInfo constructor
        // arguments.
        _tmpBookmarkValue = _cursor.getInt(1);
        final long _tmpTimestampValue;
        _tmpTimestampValue = _cursor.getLong(2);
        final String _tmpMetadataValue;
        if (_cursor.isNull(3)) {
          _tmpMetadataValue = null;
        } else {
          _tmpMetadataValue = _cursor.getString(3);
        }
        final HashMap<String, String> _tmp1;
        // jsonToMap receives the raw column value, including null when the metadata column is
        // NULL.
        _tmp1 = converter.jsonToMap(_tmpMetadataValue);
        final OfflineInfo _item = new OfflineInfo(_tmpContentId, _tmpBookmarkValue, _tmpTimestampValue, _tmp1);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if building a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public final OfflineInfo get(final String id) {
    final String _sql = StringDecoder.decode(14387);
    // One placeholder. A null id goes through bindNull instead of bindString.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.Companion.acquire(_sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(14388));
      final int _cursorIndexOfBookmarkValue = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(14389));
      final int _cursorIndexOfTimestampValue = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(14390));
      final int _cursorIndexOfMetadataValue = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode(14391));
      final OfflineInfo _result;
      // Only the first row is used; when nothing matches, the method returns null.
      if (_cursor.moveToFirst()) {
        final String _tmpContentId;
        if (_cursor.isNull(_cursorIndexOfContentId)) {
          _tmpContentId = null;
        } else {
          _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        }
        final int _tmpBookmarkValue;
        _tmpBookmarkValue = _cursor.getInt(_cursorIndexOfBookmarkValue);
        final long _tmpTimestampValue;
        _tmpTimestampValue = _cursor.getLong(_cursorIndexOfTimestampValue);
        final String _tmpMetadataValue;
        if (_cursor.isNull(_cursorIndexOfMetadataValue)) {
          _tmpMetadataValue = null;
        } else {
          _tmpMetadataValue = _cursor.getString(_cursorIndexOfMetadataValue);
        }
        final HashMap<String, String> _tmp1;
        _tmp1 = converter.jsonToMap(_tmpMetadataValue);
        _result = new OfflineInfo(_tmpContentId, _tmpBookmarkValue, _tmpTimestampValue, _tmp1);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No extra classes are needed, so the list is empty.
  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }
}
