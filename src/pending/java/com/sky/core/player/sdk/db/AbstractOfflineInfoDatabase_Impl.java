package com.sky.core.player.sdk.db;

import android.content.Context;

import androidx.annotation.O_2;
import androidx.room.J_2;
import androidx.room.k0_2;
import androidx.room.n0_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import strings.StringDecoder;

/**
 * Builds the open helper with a callback that checks two tables, and creates each DAO lazily, once
 * per instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AbstractOfflineInfoDatabase_Impl extends AbstractOfflineInfoDatabase {
  // volatile so the double-checked locking in the getters hands other threads a fully built DAO.
  private volatile OfflineInfoDao infoDao;

  private volatile StateDao sessionDao;

  @Override
  public final U0.e_2 l(final androidx.room.m_2 configuration) {
    final n0_2 openCallback = new n0_2(configuration, new n0_2.b_2(3) {
      @Override
      public final void a(final U0.d_2 db) {
        // Runs four fixed statements in sequence. Unlike b and d, no listeners are notified here.
        db.x0(StringDecoder.decode(26946));
        db.x0(StringDecoder.decode(26947));
        db.x0(StringDecoder.decode(26948));
        db.x0(StringDecoder.decode(26949));
      }

      @Override
      public final void b(final U0.d_2 db) {
        // Both statements run before any listener gets b(db), so listeners see their effect.
        db.x0(StringDecoder.decode(26950));
        db.x0(StringDecoder.decode(26951));
        // A null l means no listener is called.
        if (AbstractOfflineInfoDatabase_Impl.this.l != null) {
          // Size is read once, so listeners added during the loop are not visited.
          final int _size = AbstractOfflineInfoDatabase_Impl.this.l.size();
          for (int _i = 0; _i < _size; _i++) {
            ((k0_2.b_2) AbstractOfflineInfoDatabase_Impl.this.l.get(_i)).b(db);
          }
        }
      }

      @Override
      public final void c(final U0.d_2 db) {
        if (AbstractOfflineInfoDatabase_Impl.this.l != null) {
          final int _size = AbstractOfflineInfoDatabase_Impl.this.l.size();
          for (int _i = 0; _i < _size; _i++) {
            ((k0_2.b_2) AbstractOfflineInfoDatabase_Impl.this.l.get(_i)).a(db);
          }
        }
      }

      @Override
      public final void d(final U0.d_2 db) {
        // e is set first, so F and the listeners run with e already holding db.
        AbstractOfflineInfoDatabase_Impl.this.e = db;
        AbstractOfflineInfoDatabase_Impl.this.F(db);
        if (AbstractOfflineInfoDatabase_Impl.this.l != null) {
          final int _size = AbstractOfflineInfoDatabase_Impl.this.l.size();
          for (int _i = 0; _i < _size; _i++) {
            ((k0_2.b_2) AbstractOfflineInfoDatabase_Impl.this.l.get(_i)).c(db);
          }
        }
      }

      @Override
      public final void e(final U0.d_2 db) {
      }

      @Override
      public final void f(final U0.d_2 db) {
        androidx.room.util.b_2.b(db);
      }

      @Override
      public final n0_2.c_2 g(final U0.d_2 db) {
        // Both tables use this same key column name.
        final String _primaryKeyColumn = StringDecoder.decode(26954);
        // Capacity 4 for the four columns put below.
        final HashMap<String, androidx.room.util.f_2.a_2> _columnsOfflineInfo = new HashMap<String, androidx.room.util.f_2.a_2>(4);
        // The key column is the only one here with 1 as the fourth argument. The others pass 0.
        _columnsOfflineInfo.put(_primaryKeyColumn, new androidx.room.util.f_2.a_2(StringDecoder.decode(26952), StringDecoder.decode(26953), true, 1, null, 1));
        _columnsOfflineInfo.put(StringDecoder.decode(26957), new androidx.room.util.f_2.a_2(StringDecoder.decode(26955), StringDecoder.decode(26956), true, 0, null, 1));
        // This is the only column here with a non-null fifth argument.
        _columnsOfflineInfo.put(StringDecoder.decode(26961), new androidx.room.util.f_2.a_2(StringDecoder.decode(26959), StringDecoder.decode(26960), true, 0, StringDecoder.decode(26958), 1));
        // This is the only column in this table with false as the third argument.
        _columnsOfflineInfo.put(StringDecoder.decode(26964), new androidx.room.util.f_2.a_2(StringDecoder.decode(26962), StringDecoder.decode(26963), false, 0, null, 1));
        final HashSet<androidx.room.util.f_2.d_2> _foreignKeysOfflineInfo = new HashSet<androidx.room.util.f_2.d_2>(0);
        final HashSet<androidx.room.util.f_2.f_3> _indicesOfflineInfo = new HashSet<androidx.room.util.f_2.f_3>(0);
        final String _tableOfflineInfo = StringDecoder.decode(26965);
        final androidx.room.util.f_2 _infoOfflineInfo = new androidx.room.util.f_2(_tableOfflineInfo, _columnsOfflineInfo, _foreignKeysOfflineInfo, _indicesOfflineInfo);
        // The description built above is compared by equals with what db currently holds for the
        // table.
        final androidx.room.util.f_2 _existingOfflineInfo = androidx.room.util.f_2.e.a(db, _tableOfflineInfo);
        final String _foundSeparator = StringDecoder.decode(26966);
        // On a mismatch it returns at once, so the second table is not checked.
        if (!_infoOfflineInfo.equals(_existingOfflineInfo)) {
          // The message is a prefix, then the expected description, the separator, and the found
          // description.
          return new n0_2.c_2(false, StringDecoder.decode(26967) + _infoOfflineInfo + _foundSeparator + _existingOfflineInfo);
        }
        // Capacity 7 for seven columns, counting the shared key column.
        final HashMap<String, androidx.room.util.f_2.a_2> _columnsProgressInfo = new HashMap<String, androidx.room.util.f_2.a_2>(7);
        _columnsProgressInfo.put(StringDecoder.decode(26970), new androidx.room.util.f_2.a_2(StringDecoder.decode(26968), StringDecoder.decode(26969), true, 0, null, 1));
        _columnsProgressInfo.put(StringDecoder.decode(26973), new androidx.room.util.f_2.a_2(StringDecoder.decode(26971), StringDecoder.decode(26972), true, 0, null, 1));
        _columnsProgressInfo.put(StringDecoder.decode(26976), new androidx.room.util.f_2.a_2(StringDecoder.decode(26974), StringDecoder.decode(26975), true, 0, null, 1));
        _columnsProgressInfo.put(StringDecoder.decode(26979), new androidx.room.util.f_2.a_2(StringDecoder.decode(26977), StringDecoder.decode(26978), true, 0, null, 1));
        _columnsProgressInfo.put(StringDecoder.decode(26982), new androidx.room.util.f_2.a_2(StringDecoder.decode(26980), StringDecoder.decode(26981), true, 0, null, 1));
        _columnsProgressInfo.put(StringDecoder.decode(26985), new androidx.room.util.f_2.a_2(StringDecoder.decode(26983), StringDecoder.decode(26984), true, 0, null, 1));
        // Here too the key column alone has 1 as the fourth argument.
        _columnsProgressInfo.put(_primaryKeyColumn, new androidx.room.util.f_2.a_2(StringDecoder.decode(26986), StringDecoder.decode(26987), true, 1, null, 1));
        final HashSet<androidx.room.util.f_2.d_2> _foreignKeysProgressInfo = new HashSet<androidx.room.util.f_2.d_2>(0);
        final HashSet<androidx.room.util.f_2.f_3> _indicesProgressInfo = new HashSet<androidx.room.util.f_2.f_3>(0);
        final String _tableProgressInfo = StringDecoder.decode(26988);
        final androidx.room.util.f_2 _infoProgressInfo = new androidx.room.util.f_2(_tableProgressInfo, _columnsProgressInfo, _foreignKeysProgressInfo, _indicesProgressInfo);
        final androidx.room.util.f_2 _existingProgressInfo = androidx.room.util.f_2.e.a(db, _tableProgressInfo);
        if (!_infoProgressInfo.equals(_existingProgressInfo)) {
          return new n0_2.c_2(false, StringDecoder.decode(26989) + _infoProgressInfo + _foundSeparator + _existingProgressInfo);
        }
        // Success is returned only when both tables matched.
        return new n0_2.c_2(true, null);
      }
    }, StringDecoder.decode(7801), StringDecoder.decode(7802));
    final Context context = configuration.a;
    // Combines context, configuration.b and the callback, then configuration.c creates the helper
    // from that config.
    final U0.e_2.b_2 config = U0.e_2.b_2.f
        .a(context)
        .d(configuration.b)
        .c(openCallback)
        .b();
    final U0.e_2 sqliteOpenHelper = configuration.c.a(config);
    return sqliteOpenHelper;
  }

  @Override
  public final J_2 k() {
    // Both maps are empty, so no shadow tables and no views are registered.
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    return new J_2(this, shadowTablesMap, viewTables, StringDecoder.decode(7799), StringDecoder.decode(7800));
  }

  @Override
  public final void h() {
    final String _closingSql = StringDecoder.decode(7795);
    final String _closingQuery = StringDecoder.decode(7796);
    super.e();
    final U0.d_2 _db = super.u().getWritableDatabase();
    try {
      // If either statement throws, S() is skipped, but m() still runs in finally.
      super.g();
      _db.x0(StringDecoder.decode(7797));
      _db.x0(StringDecoder.decode(7798));
      super.S();
    } finally {
      super.m();
      // The returned object is closed at once, and nothing is read from it.
      _db.Y2(_closingQuery).close();
      // _closingSql runs only when s3() returns false.
      if (!_db.s3()) {
        _db.x0(_closingSql);
      }
    }
  }

  @Override
  public final List<androidx.room.migration.b_2> o(
      @O_2 final Map<Class<? extends androidx.room.migration.a_2>, androidx.room.migration.a_2> autoMigrationSpecs) {
    // Empty and fixed-size, so no migrations are supplied.
    return Arrays.asList(new androidx.room.migration.b_2[0]);
  }

  @Override
  public final Set<Class<? extends androidx.room.migration.a_2>> w() {
    // Each call returns a new, empty, mutable set.
    final HashSet<Class<? extends androidx.room.migration.a_2>> _autoMigrationSpecs = new HashSet<Class<? extends androidx.room.migration.a_2>>();
    return _autoMigrationSpecs;
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> x() {
    // Each call builds a new map in which both DAO types map to empty lists.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap =
        new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(OfflineInfoDao.class, Collections.emptyList());
    _typeConvertersMap.put(StateDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final OfflineInfoDao getOfflineInfoDao() {
    // The first check skips locking once the DAO is set. The check inside the lock keeps two
    // threads from both creating one.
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
    // Same locking as getOfflineInfoDao, on the same monitor.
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
