package com.sky.core.player.sdk.db;

import android.database.Cursor;

import androidx.room.k0_2;
import androidx.room.o0_2;
import androidx.room.u0_2;
import androidx.room.u_2;
import androidx.room.v_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import strings.StringDecoder;

/**
 * Writes and reads OfflineInfo rows, and stores the metadata map as a string through
 * DatabaseConverters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineInfoDaoImpl implements OfflineInfoDao {
  private final k0_2 database;

  private final v_2<OfflineInfo> insertAdapter;

  private final u_2<OfflineInfo> deleteAdapter;

  private final u0_2 clearStatement;

  // One converter per DAO, used both when binding and when reading metadata.
  private final DatabaseConverters converter = new DatabaseConverters(0);

  public OfflineInfoDaoImpl(final k0_2 database) {
    this.database = database;
    insertAdapter = new v_2<OfflineInfo>(database) {
      @Override
      public final String e() {
        return StringDecoder.decode(21948);
      }

      @Override
      public final void i(final U0.i_2 statement,
          final OfflineInfo entity) {
        // Indices are 1-based: 1 id, 2 bookmark, 3 timestamp, 4 metadata. Null goes through o3,
        // non-null through p2.
        if (entity.getContentId() == null) {
          statement.o3(1);
        } else {
          statement.p2(1, entity.getContentId());
        }
        statement.Q2(2, entity.getBookmarkValue());
        statement.Q2(3, entity.getTimestampValue());
        // The metadata map becomes a string before binding. A null result goes through o3, like a
        // null id.
        final String _tmp1 = converter.mapToJson(entity.getMetadataValue());
        if (_tmp1 == null) {
          statement.o3(4);
        } else {
          statement.p2(4, _tmp1);
        }
      }
    };
    deleteAdapter = new u_2<OfflineInfo>(database) {
      @Override
      public final String e() {
        return StringDecoder.decode(21980);
      }

      @Override
      public final void i(final U0.i_2 statement,
          final OfflineInfo entity) {
        // Only the content id is bound, so the delete keys on that one value.
        if (entity.getContentId() == null) {
          statement.o3(1);
        } else {
          statement.p2(1, entity.getContentId());
        }
      }
    };
    clearStatement = new u0_2(database) {
      @Override
      public final String e() {
        return StringDecoder.decode(21997);
      }
    };
  }

  @Override
  public final void insertOrReplace(final OfflineInfo offlineInfo) {
    // S() is reached only if k() returns without throwing, and m() runs on every path.
    database.f();
    database.g();
    try {
      insertAdapter.k(offlineInfo);
      database.S();
    } finally {
      database.m();
    }
  }

  @Override
  public final void delete(final OfflineInfo offlineInfo) {
    database.f();
    database.g();
    try {
      deleteAdapter.j(offlineInfo);
      database.S();
    } finally {
      database.m();
    }
  }

  @Override
  public final void clear() {
    database.f();
    // The statement is taken before the transaction and is always handed back through h(), even if
    // B0() throws.
    final U0.i_2 _stmt = clearStatement.b();
    database.g();
    try {
      _stmt.B0();
      database.S();
    } finally {
      database.m();
      clearStatement.h(_stmt);
    }
  }

  @Override
  public final List<OfflineInfo> getAll() {
    final String _sql = StringDecoder.decode(14386);
    // The query takes no bind arguments.
    final o0_2 _statement = o0_2.m2.a(_sql, 0);
    database.f();
    // Columns are read at fixed positions 0 to 3, so the query must yield id, bookmark, timestamp
    // and metadata in that order.
    final Cursor _cursor = androidx.room.util.b_2.f(database, _statement, false, null);
    try {
      // An empty result gives an empty list, never null.
      final List<OfflineInfo> _result = new ArrayList<OfflineInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpContentId;
        if (_cursor.isNull(0)) {
          _tmpContentId = null;
        } else {
          _tmpContentId = _cursor.getString(0);
        }
        final int _tmpBookmarkValue;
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
        // jsonToMap gets null when the metadata column is NULL.
        _tmp1 = converter.jsonToMap(_tmpMetadataValue);
        final OfflineInfo _item = new OfflineInfo(_tmpContentId, _tmpBookmarkValue, _tmpTimestampValue, _tmp1);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and statement are released on every path, including a throw while mapping rows.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public final OfflineInfo get(final String id) {
    final String _sql = StringDecoder.decode(14387);
    // One placeholder. A null id goes through o3 instead of p2.
    final o0_2 _statement = o0_2.m2.a(_sql, 1);
    if (id == null) {
      _statement.o3(1);
    } else {
      _statement.p2(1, id);
    }
    database.f();
    final Cursor _cursor = androidx.room.util.b_2.f(database, _statement, false, null);
    try {
      // Unlike getAll, columns here are found by name, so their order in the query does not
      // matter.
      final int _cursorIndexOfContentId = androidx.room.util.a_2.e(_cursor, StringDecoder.decode(14388));
      final int _cursorIndexOfBookmarkValue = androidx.room.util.a_2.e(_cursor, StringDecoder.decode(14389));
      final int _cursorIndexOfTimestampValue = androidx.room.util.a_2.e(_cursor, StringDecoder.decode(14390));
      final int _cursorIndexOfMetadataValue = androidx.room.util.a_2.e(_cursor, StringDecoder.decode(14391));
      final OfflineInfo _result;
      // Only the first row is used. No row gives null.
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

  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }
}
