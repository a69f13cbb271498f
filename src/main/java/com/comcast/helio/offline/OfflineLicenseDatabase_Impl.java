/*
 * Defines the Room database that holds offline licenses at schema version 5 and gives out one
 * shared LicenseDaoImpl. Room calls createOpenHelper and createInvalidationTracker during setup.
 * The open helper's delegate creates tables for a new file, runs the destructive path when
 * dropping, forwards lifecycle events to registered callbacks, and checks the table on disk
 * against ten expected columns. The DAO is created lazily on first request and then reused, and
 * all its queries go through this database.
 */
package com.comcast.helio.offline;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class OfflineLicenseDatabase_Impl extends OfflineLicenseDatabase {
  /**
   * volatile lets a DAO published by one thread be seen fully built by other threads in the
   * unlocked check of getLicenseDao.
   */
  private volatile LicenseDao _licenseDao;

  @Override
  protected final SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The 5 given to the Delegate is the schema version. The two strings after the delegate are
    // the identity and legacy hashes that Room compares with those stored in the file to detect
    // schema changes.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
      @Override
      public final void createAllTables(final SupportSQLiteDatabase db) {
        // Three statements run in order when Room creates a fresh database file.
        db.execSQL(strings.StringDecoder.decode(6101));
        db.execSQL(strings.StringDecoder.decode(6102));
        db.execSQL(strings.StringDecoder.decode(6103));
      }

      @Override
      public final void dropAllTables(final SupportSQLiteDatabase db) {
        // One statement runs, then every registered callback is told about the destructive
        // migration. mCallbacks may be null when no callbacks were added.
        db.execSQL(strings.StringDecoder.decode(6104));
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public final void onCreate(final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public final void onOpen(final SupportSQLiteDatabase db) {
        // mDatabase is set before the invalidation tracker starts on this same db, and user
        // callbacks run last, so they see both ready.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public final void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public final void onPreMigrate(final SupportSQLiteDatabase db) {
        // Room's full-text sync triggers are dropped before any migration runs.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public final RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Expected shape of the table: ten columns, all flagged not null, with the first at
        // primary key position 1 and the rest at 0. Each Column takes a name, a type, the not-null
        // flag, the key position, then a default value, which is null only for the first two.
        final HashMap<String, TableInfo.Column> _columnsOfflineLicense = new HashMap<String, TableInfo.Column>(10);
        _columnsOfflineLicense.put(strings.StringDecoder.decode(6107), new TableInfo.Column(strings.StringDecoder.decode(6105), strings.StringDecoder.decode(6106), true, 1, null, 1));
        _columnsOfflineLicense.put(strings.StringDecoder.decode(6110), new TableInfo.Column(strings.StringDecoder.decode(6108), strings.StringDecoder.decode(6109), true, 0, null, 1));
        _columnsOfflineLicense.put(strings.StringDecoder.decode(6114), new TableInfo.Column(strings.StringDecoder.decode(6112), strings.StringDecoder.decode(6113), true, 0, strings.StringDecoder.decode(6111), 1));
        _columnsOfflineLicense.put(strings.StringDecoder.decode(6118), new TableInfo.Column(strings.StringDecoder.decode(6116), strings.StringDecoder.decode(6117), true, 0, strings.StringDecoder.decode(6115), 1));
        _columnsOfflineLicense.put(strings.StringDecoder.decode(6122), new TableInfo.Column(strings.StringDecoder.decode(6120), strings.StringDecoder.decode(6121), true, 0, strings.StringDecoder.decode(6119), 1));
        _columnsOfflineLicense.put(strings.StringDecoder.decode(6126), new TableInfo.Column(strings.StringDecoder.decode(6124), strings.StringDecoder.decode(6125), true, 0, strings.StringDecoder.decode(6123), 1));
        _columnsOfflineLicense.put(strings.StringDecoder.decode(6130), new TableInfo.Column(strings.StringDecoder.decode(6128), strings.StringDecoder.decode(6129), true, 0, strings.StringDecoder.decode(6127), 1));
        _columnsOfflineLicense.put(strings.StringDecoder.decode(6134), new TableInfo.Column(strings.StringDecoder.decode(6132), strings.StringDecoder.decode(6133), true, 0, strings.StringDecoder.decode(6131), 1));
        _columnsOfflineLicense.put(strings.StringDecoder.decode(6138), new TableInfo.Column(strings.StringDecoder.decode(6136), strings.StringDecoder.decode(6137), true, 0, strings.StringDecoder.decode(6135), 1));
        _columnsOfflineLicense.put(strings.StringDecoder.decode(6142), new TableInfo.Column(strings.StringDecoder.decode(6140), strings.StringDecoder.decode(6141), true, 0, strings.StringDecoder.decode(6139), 1));
        // No foreign keys or indices are declared for the table.
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineLicense = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineLicense = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineLicense = new TableInfo(strings.StringDecoder.decode(6143), _columnsOfflineLicense, _foreignKeysOfflineLicense, _indicesOfflineLicense);
        final TableInfo _existingOfflineLicense = TableInfo.read(db, strings.StringDecoder.decode(6143));
        // On a mismatch, validation returns false with a message that shows the expected table and
        // then the one found, and Room raises this as an error. A match returns true with no
        // message.
        if (!_infoOfflineLicense.equals(_existingOfflineLicense)) {
          return new RoomOpenHelper.ValidationResult(false, strings.StringDecoder.decode(6144) + _infoOfflineLicense + strings.StringDecoder.decode(6145) + _existingOfflineLicense);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, strings.StringDecoder.decode(18303), strings.StringDecoder.decode(18304));
    // The helper is built from the context and file name in config, with the callback above
    // handling create, open and migrate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The maps for shadow tables and views are empty, so only the one named table is watched for
    // changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, strings.StringDecoder.decode(18302));
  }

  @Override
  public final void clearAllTables() {
    final String _foreignKeysKey = strings.StringDecoder.decode(18299);
    final String _truncateTablesQuery = strings.StringDecoder.decode(18300);
    // Throws on the main thread unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside a transaction. setTransactionSuccessful() is reached only if that
      // statement does not throw.
      super.beginTransaction();
      _db.execSQL(strings.StringDecoder.decode(18301));
      super.setTransactionSuccessful();
    } finally {
      // The finally block runs on both success and failure. The transaction ends first, then the
      // query is run and its cursor closed at once. The last statement runs only when
      // _db.inTransaction() is false.
      super.endTransaction();
      _db.query(_truncateTablesQuery).close();
      if (!_db.inTransaction()) {
        _db.execSQL(_foreignKeysKey);
      }
    }
  }

  @Override
  protected final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // LicenseDao is listed with no converters, which matches getRequiredConverters in
    // LicenseDaoImpl.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(LicenseDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The set is empty because no auto-migration specs are declared.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Arrays.asList over an empty array gives an empty fixed-size list, so no auto-migrations are
    // supplied and nothing can be added to the result.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public final LicenseDao getLicenseDao() {
    // Double-checked locking: once the DAO exists, the fast path skips the lock. Inside the lock
    // the null check repeats, so two racing threads build only one LicenseDaoImpl.
    if (_licenseDao != null) {
      return _licenseDao;
    } else {
      synchronized(this) {
        if(_licenseDao == null) {
          _licenseDao = new LicenseDaoImpl(this);
        }
        return _licenseDao;
      }
    }
  }
}
