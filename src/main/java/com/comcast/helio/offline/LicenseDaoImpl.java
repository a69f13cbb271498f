/*
 * Writes and reads offline license rows through the Room database passed to the constructor. Two
 * adapters are built once in the constructor and carry the write statements. The insertion adapter
 * binds all ten fields of an OfflineLicense2, while the delete-or-update adapter binds only its
 * content id. Each write method wraps one adapter call in a transaction on the shared database.
 * get and getAllLicenses run a pooled read query, turn cursor rows back into OfflineLicense2
 * objects, and close the cursor and release the query in finally.
 */
package com.comcast.helio.offline;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LicenseDaoImpl implements LicenseDao {
  /**
   * Shared by both adapters and every query, so all transactions and cursors in this DAO go
   * through this one database.
   */
  private final RoomDatabase __db;

  /**
   * Its bind order fixes parameter positions 1 to 10, and these must line up with the placeholders
   * in the statement returned by createQuery.
   */
  private final EntityInsertionAdapter<OfflineLicense2> __insertionAdapterOfOfflineLicense;

  /**
   * Bound with the content id alone, so its statement takes exactly one parameter.
   */
  private final EntityDeletionOrUpdateAdapter<OfflineLicense2> __deletionAdapterOfOfflineLicense2;

  public LicenseDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineLicense = new EntityInsertionAdapter<OfflineLicense2>(__db) {
      @Override
      public final String createQuery() {
        return strings.StringDecoder.decode(27086);
      }

      @Override
      public final void bind(final SupportSQLiteStatement statement, final OfflineLicense2 entity) {
        // Text fields go through bindNull when null because bindString does not accept null.
        // Numeric getters are bound directly with bindLong, so int values widen to long.
        if (entity.getContentId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getContentId());
        }
        if (entity.getData() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getData());
        }
        statement.bindLong(3, entity.getValidFromMillis());
        statement.bindLong(4, entity.getExpiresOnMillis());
        statement.bindLong(5, entity.getPlaybackInitializedOnMillis());
        statement.bindLong(6, entity.getPlaybackLicenseDurationInSec());
        statement.bindLong(7, entity.getVersion());
        if (entity.getLicenseUrl() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getLicenseUrl());
        }
        // Bound here as a long but read back with getInt by both queries.
        statement.bindLong(9, entity.getForceSoftwareBackedDrmKeyDecoding());
        if (entity.getKeySystem() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getKeySystem());
        }
      }
    };
    this.__deletionAdapterOfOfflineLicense2 = new EntityDeletionOrUpdateAdapter<OfflineLicense2>(__db) {
      @Override
      public final String createQuery() {
        return strings.StringDecoder.decode(27084);
      }

      @Override
      public final void bind(final SupportSQLiteStatement statement, final OfflineLicense2 entity) {
        // A null content id is bound as NULL rather than skipped, which keeps the parameter count
        // at one.
        if (entity.getContentId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getContentId());
        }
      }
    };
  }

  // Runs the entity's delete-or-update statement, keyed by its id.
  @Override
  public final void insertLicense(final OfflineLicense2 license) {
    // Throws if called inside a suspending Room transaction, before any transaction is opened
    // here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row count returned by handle is dropped, so a call that matches no row gives the
      // caller no sign.
      __deletionAdapterOfOfflineLicense2.handle(license);
      // Commit happens only if handle returns normally; if it throws, this line is skipped and
      // endTransaction rolls the work back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public final void replaceLicense(final OfflineLicense2 license) {
    // __db.endTransaction() sits in finally, so it runs even when insert throws. In that case
    // __db.setTransactionSuccessful() is skipped.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All ten bound fields go out in one statement, and what happens when the content id already
      // exists depends on the statement from createQuery.
      __insertionAdapterOfOfflineLicense.insert(license);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public final OfflineLicense2 get(final String id) {
    // The query takes one argument, hence acquire(_sql, 1). acquire hands out a pooled statement
    // that must be given back with release, which finally does.
    final String _sql = strings.StringDecoder.decode(22621);
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is still bound, as NULL, so the single argument slot is always filled.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor into memory and null passes no cancellation signal. The
    // cursor stays open until finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by name before any row is read, so a result lacking any of the ten
      // columns throws here even when no row matches.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, strings.StringDecoder.decode(22622));
      final int _cursorIndexOfLicenseData = CursorUtil.getColumnIndexOrThrow(_cursor, strings.StringDecoder.decode(22623));
      final int _cursorIndexOfValidFrom = CursorUtil.getColumnIndexOrThrow(_cursor, strings.StringDecoder.decode(22624));
      final int _cursorIndexOfExpiresOn = CursorUtil.getColumnIndexOrThrow(_cursor, strings.StringDecoder.decode(22625));
      final int _cursorIndexOfPlaybackInitializedOn = CursorUtil.getColumnIndexOrThrow(_cursor, strings.StringDecoder.decode(22626));
      final int _cursorIndexOfPlaybackLicenseDurationValue = CursorUtil.getColumnIndexOrThrow(_cursor, strings.StringDecoder.decode(22627));
      final int _cursorIndexOfVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, strings.StringDecoder.decode(22628));
      final int _cursorIndexOfLicenseUrlValue = CursorUtil.getColumnIndexOrThrow(_cursor, strings.StringDecoder.decode(22629));
      final int _cursorIndexOfForceSoftwareBackedDrmKeyDecodingValue = CursorUtil.getColumnIndexOrThrow(_cursor, strings.StringDecoder.decode(22630));
      final int _cursorIndexOfDrmKeySystem = CursorUtil.getColumnIndexOrThrow(_cursor, strings.StringDecoder.decode(22631));
      final OfflineLicense2 _result;
      // Only the first row is mapped, and with no row the method returns null instead of throwing,
      // so callers must check for null.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpLicenseData;
        if (_cursor.isNull(_cursorIndexOfLicenseData)) {
          _tmpLicenseData = null;
        } else {
          _tmpLicenseData = _cursor.getString(_cursorIndexOfLicenseData);
        }
        // Numeric columns are read without a null check, unlike the four text columns.
        final long _tmpValidFrom;
        _tmpValidFrom = _cursor.getLong(_cursorIndexOfValidFrom);
        final long _tmpExpiresOn;
        _tmpExpiresOn = _cursor.getLong(_cursorIndexOfExpiresOn);
        final long _tmpPlaybackInitializedOn;
        _tmpPlaybackInitializedOn = _cursor.getLong(_cursorIndexOfPlaybackInitializedOn);
        final long _tmpPlaybackLicenseDurationValue;
        _tmpPlaybackLicenseDurationValue = _cursor.getLong(_cursorIndexOfPlaybackLicenseDurationValue);
        final int _tmpVersionNumber;
        _tmpVersionNumber = _cursor.getInt(_cursorIndexOfVersionNumber);
        final String _tmpLicenseUrlValue;
        if (_cursor.isNull(_cursorIndexOfLicenseUrlValue)) {
          _tmpLicenseUrlValue = null;
        } else {
          _tmpLicenseUrlValue = _cursor.getString(_cursorIndexOfLicenseUrlValue);
        }
        final int _tmpForceSoftwareBackedDrmKeyDecodingValue;
        _tmpForceSoftwareBackedDrmKeyDecodingValue = _cursor.getInt(_cursorIndexOfForceSoftwareBackedDrmKeyDecodingValue);
        final String _tmpDrmKeySystem;
        if (_cursor.isNull(_cursorIndexOfDrmKeySystem)) {
          _tmpDrmKeySystem = null;
        } else {
          _tmpDrmKeySystem = _cursor.getString(_cursorIndexOfDrmKeySystem);
        }
        // Arguments follow the column order. Swapping two same-typed values, such as the three
        // long timestamps, would still compile but would mix up fields.
        _result = new OfflineLicense2(_tmpId,_tmpLicenseData,_tmpValidFrom,_tmpExpiresOn,_tmpPlaybackInitializedOn,_tmpPlaybackLicenseDurationValue,_tmpVersionNumber,_tmpLicenseUrlValue,_tmpForceSoftwareBackedDrmKeyDecodingValue,_tmpDrmKeySystem);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both resources are returned even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public final List<OfflineLicense2> getAllLicenses() {
    // The query takes no arguments, so acquire gets a count of 0.
    final String _sql = strings.StringDecoder.decode(22620);
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are read by their position in the query's result.
      final List<OfflineLicense2> _result = new ArrayList<OfflineLicense2>(_cursor.getCount());
      // Each row becomes a new OfflineLicense2 in cursor order, and with no rows the empty list is
      // returned, never null.
      while (_cursor.moveToNext()) {
        final OfflineLicense2 _item;
        final String _tmpId;
        // No index is looked up by name here, so the query's select list must stay in this order,
        // from id at 0 through key system at 9.
        if (_cursor.isNull(0)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(0);
        }
        final String _tmpLicenseData;
        if (_cursor.isNull(1)) {
          _tmpLicenseData = null;
        } else {
          _tmpLicenseData = _cursor.getString(1);
        }
        final long _tmpValidFrom;
        _tmpValidFrom = _cursor.getLong(2);
        final long _tmpExpiresOn;
        _tmpExpiresOn = _cursor.getLong(3);
        final long _tmpPlaybackInitializedOn;
        _tmpPlaybackInitializedOn = _cursor.getLong(4);
        final long _tmpPlaybackLicenseDurationValue;
        _tmpPlaybackLicenseDurationValue = _cursor.getLong(5);
        final int _tmpVersionNumber;
        _tmpVersionNumber = _cursor.getInt(6);
        final String _tmpLicenseUrlValue;
        if (_cursor.isNull(7)) {
          _tmpLicenseUrlValue = null;
        } else {
          _tmpLicenseUrlValue = _cursor.getString(7);
        }
        final int _tmpForceSoftwareBackedDrmKeyDecodingValue;
        _tmpForceSoftwareBackedDrmKeyDecodingValue = _cursor.getInt(8);
        final String _tmpDrmKeySystem;
        if (_cursor.isNull(9)) {
          _tmpDrmKeySystem = null;
        } else {
          _tmpDrmKeySystem = _cursor.getString(9);
        }
        _item = new OfflineLicense2(_tmpId,_tmpLicenseData,_tmpValidFrom,_tmpExpiresOn,_tmpPlaybackInitializedOn,_tmpPlaybackLicenseDurationValue,_tmpVersionNumber,_tmpLicenseUrlValue,_tmpForceSoftwareBackedDrmKeyDecodingValue,_tmpDrmKeySystem);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No field needs a type converter, since every column maps through plain getString, getLong or
   * getInt.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
