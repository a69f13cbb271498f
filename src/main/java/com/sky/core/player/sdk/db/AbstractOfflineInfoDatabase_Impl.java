/*
 * Implements the Room database: it builds the SQLite open helper, checks the stored schema against
 * expected table layouts and hands out two DAOs. createOpenHelper wraps a RoomOpenHelper.Delegate
 * for schema version 3. The delegate's hooks create, drop and validate tables and forward create,
 * open and destructive-migration events to every registered mCallbacks entry.
 * createInvalidationTracker registers two table names, and clearAllTables empties tables in one
 * transaction. getOfflineInfoDao and getStateDao each create their DAO once with this database, so
 * both DAOs share its open helper and transactions.
 */
package com.sky.core.player.sdk.db;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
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

import strings.StringDecoder;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AbstractOfflineInfoDatabase_Impl extends AbstractOfflineInfoDatabase {
  // Created lazily by getOfflineInfoDao; volatile so the unlocked null check there never sees a
  // half-built instance.
  private volatile OfflineInfoDao infoDao;

  // Holds the DownloadDaoImpl returned by getStateDao, created under the same lock as infoDao.
  private volatile StateDao sessionDao;

  // RoomOpenHelper receives the schema delegate and two decoded strings for its stored-identity
  // checks, and configuration.sqliteOpenHelperFactory turns the result into the helper returned
  // here.
  @Override
  protected final SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // Delegate(3) declares schema version 3, and RoomOpenHelper calls the hooks below on create,
    // open, migration and validation.
    final RoomOpenHelper openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public final void createAllTables(final SupportSQLiteDatabase db) {
        db.execSQL(StringDecoder.decode(26946));
        db.execSQL(StringDecoder.decode(26947));
        db.execSQL(StringDecoder.decode(26948));
        db.execSQL(StringDecoder.decode(26949));
      }

      @Override
      public final void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL(StringDecoder.decode(26950));
        db.execSQL(StringDecoder.decode(26951));
        if (AbstractOfflineInfoDatabase_Impl.this.mCallbacks != null) {
          // The size is read once before looping, so a callback added during the loop is not
          // notified this time.
          final int _size = AbstractOfflineInfoDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ((RoomDatabase.Callback) AbstractOfflineInfoDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public final void onCreate(final SupportSQLiteDatabase db) {
        if (AbstractOfflineInfoDatabase_Impl.this.mCallbacks != null) {
          final int _size = AbstractOfflineInfoDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ((RoomDatabase.Callback) AbstractOfflineInfoDatabase_Impl.this.mCallbacks.get(_i)).onCreate(db);
          }
        }
      }

      @Override
      public final void onOpen(final SupportSQLiteDatabase db) {
        // mDatabase is set first, so internalInitInvalidationTracker and the listeners run with
        // mDatabase already holding db.
        AbstractOfflineInfoDatabase_Impl.this.mDatabase = db;
        AbstractOfflineInfoDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (AbstractOfflineInfoDatabase_Impl.this.mCallbacks != null) {
          final int _size = AbstractOfflineInfoDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ((RoomDatabase.Callback) AbstractOfflineInfoDatabase_Impl.this.mCallbacks.get(_i)).onOpen(db);
          }
        }
      }

      // Nothing needs to happen after a migration.
      @Override
      public final void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public final void onPreMigrate(final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public final RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // The same decoded name keys the primary-key column in both tables' column maps.
        final String _primaryKeyColumn = StringDecoder.decode(26954);
        final HashMap<String, TableInfo.Column> _columnsOfflineInfo = new HashMap<String, TableInfo.Column>(4);
        // Column arguments are name, type, not-null flag, primary-key position (1 marks the key, 0
        // none), default value and creation-source code; this one is the not-null key.
        _columnsOfflineInfo.put(_primaryKeyColumn, new TableInfo.Column(StringDecoder.decode(26952), StringDecoder.decode(26953), true, 1, null, 1));
        _columnsOfflineInfo.put(StringDecoder.decode(26957), new TableInfo.Column(StringDecoder.decode(26955), StringDecoder.decode(26956), true, 0, null, 1));
        // This is the only expected column with a default value, so a live column without that
        // default fails equals.
        _columnsOfflineInfo.put(StringDecoder.decode(26961), new TableInfo.Column(StringDecoder.decode(26959), StringDecoder.decode(26960), true, 0, StringDecoder.decode(26958), 1));
        // Passing false makes this the only nullable column across both tables.
        _columnsOfflineInfo.put(StringDecoder.decode(26964), new TableInfo.Column(StringDecoder.decode(26962), StringDecoder.decode(26963), false, 0, null, 1));
        // Empty sets: the expected schema declares no foreign keys and no indices for this table.
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineInfo = new HashSet<TableInfo.Index>(0);
        final String _tableOfflineInfo = StringDecoder.decode(26965);
        final TableInfo _infoOfflineInfo = new TableInfo(_tableOfflineInfo, _columnsOfflineInfo, _foreignKeysOfflineInfo, _indicesOfflineInfo);
        final TableInfo _existingOfflineInfo = TableInfo.read(db, _tableOfflineInfo);
        final String _foundSeparator = StringDecoder.decode(26966);
        // Example: if the live table lacks the fourth column, equals fails and the message is the
        // decoded prefix, the expected info, the separator and the found info.
        if (!_infoOfflineInfo.equals(_existingOfflineInfo)) {
          return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode(26967) + _infoOfflineInfo + _foundSeparator + _existingOfflineInfo);
        }
        // Seven expected columns, all not null; the primary-key column is added last under the
        // shared _primaryKeyColumn key.
        final HashMap<String, TableInfo.Column> _columnsProgressInfo = new HashMap<String, TableInfo.Column>(7);
        _columnsProgressInfo.put(StringDecoder.decode(26970), new TableInfo.Column(StringDecoder.decode(26968), StringDecoder.decode(26969), true, 0, null, 1));
        _columnsProgressInfo.put(StringDecoder.decode(26973), new TableInfo.Column(StringDecoder.decode(26971), StringDecoder.decode(26972), true, 0, null, 1));
        _columnsProgressInfo.put(StringDecoder.decode(26976), new TableInfo.Column(StringDecoder.decode(26974), StringDecoder.decode(26975), true, 0, null, 1));
        _columnsProgressInfo.put(StringDecoder.decode(26979), new TableInfo.Column(StringDecoder.decode(26977), StringDecoder.decode(26978), true, 0, null, 1));
        _columnsProgressInfo.put(StringDecoder.decode(26982), new TableInfo.Column(StringDecoder.decode(26980), StringDecoder.decode(26981), true, 0, null, 1));
        _columnsProgressInfo.put(StringDecoder.decode(26985), new TableInfo.Column(StringDecoder.decode(26983), StringDecoder.decode(26984), true, 0, null, 1));
        _columnsProgressInfo.put(_primaryKeyColumn, new TableInfo.Column(StringDecoder.decode(26986), StringDecoder.decode(26987), true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProgressInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProgressInfo = new HashSet<TableInfo.Index>(0);
        final String _tableProgressInfo = StringDecoder.decode(26988);
        final TableInfo _infoProgressInfo = new TableInfo(_tableProgressInfo, _columnsProgressInfo, _foreignKeysProgressInfo, _indicesProgressInfo);
        final TableInfo _existingProgressInfo = TableInfo.read(db, _tableProgressInfo);
        if (!_infoProgressInfo.equals(_existingProgressInfo)) {
          return new RoomOpenHelper.ValidationResult(false, StringDecoder.decode(26989) + _infoProgressInfo + _foundSeparator + _existingProgressInfo);
        }
        // Reached only after both tables matched, so the schema is accepted.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, StringDecoder.decode(7801), StringDecoder.decode(7802));
    final Context context = configuration.context;
    // Combines context, configuration.name and the callback, then the configuration's factory creates the helper
    // from that config.
    final SupportSQLiteOpenHelper.Configuration config = SupportSQLiteOpenHelper.Configuration
        .builder(context)
        .name(configuration.name)
        .callback(openCallback)
        .build();
    final SupportSQLiteOpenHelper sqliteOpenHelper = configuration.sqliteOpenHelperFactory.create(config);
    return sqliteOpenHelper;
  }

  @Override
  protected final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, shadowTablesMap, viewTables, StringDecoder.decode(7799), StringDecoder.decode(7800));
  }

  @Override
  public final void clearAllTables() {
    // Both strings are decoded up front so the finally block can use them without extra work.
    final String _closingSql = StringDecoder.decode(7795);
    final String _closingQuery = StringDecoder.decode(7796);
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If either statement throws, setTransactionSuccessful() is skipped, but endTransaction()
      // still runs in finally.
      super.beginTransaction();
      _db.execSQL(StringDecoder.decode(7797));
      _db.execSQL(StringDecoder.decode(7798));
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The cursor is closed at once; only running the query matters, not its rows.
      _db.query(_closingQuery).close();
      // _closingSql runs only when inTransaction() returns false.
      if (!_db.inTransaction()) {
        _db.execSQL(_closingSql);
      }
    }
  }

  @Override
  public final List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecs = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecs;
  }

  @Override
  protected final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap =
        new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(OfflineInfoDao.class, Collections.emptyList());
    _typeConvertersMap.put(StateDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final OfflineInfoDao getOfflineInfoDao() {
    if (infoDao != null) {
      return infoDao;
    } else {
      synchronized(this) {
        if(infoDao == null) {
          infoDao = new OfflineInfoDaoImpl(this);
        }
        return infoDao;
      }
    }
  }

  @Override
  public final StateDao getStateDao() {
    if (sessionDao != null) {
      return sessionDao;
    } else {
      synchronized(this) {
        if(sessionDao == null) {
          sessionDao = new DownloadDaoImpl(this);
        }
        return sessionDao;
      }
    }
  }
}
