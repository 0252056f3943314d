/*
 * Room's concrete database for memes_table at schema version 1. createOpenHelper supplies the
 * callbacks that create, check and open the table, and passes them to the configured SQLite open
 * helper. onOpen starts the invalidation tracker that the DAO's LiveData queries listen to, and
 * the DAO is created lazily and shared.
 */
package com.syvovex.memeflix.data;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class MemesRoomDatabase_Impl extends MemesRoomDatabase {
  private volatile MemesDao _memesDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries version 1, and the two hash strings passed after it feed
    // RoomOpenHelper's identity check when the file is opened.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `memes_table`");
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // date is the primary key; path and description allow NULL, matching the DAO's null
        // bindings, while the other three columns are NOT NULL integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `memes_table` (`date` INTEGER NOT NULL, `path` TEXT, `description` TEXT, `isFavorite` INTEGER NOT NULL, `isGif` INTEGER NOT NULL, `addedToFavoriteDate` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single row in room_master_table, so the stored
        // hash is overwritten rather than duplicated.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"657404a09bd89a5179938b351297cd51\")");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle and invalidation tracker are set before the registered callbacks run, so both
        // are ready for any callback's onOpen.
        MemesRoomDatabase_Impl.this.mDatabase = _db;
        MemesRoomDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (MemesRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = MemesRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            MemesRoomDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (MemesRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = MemesRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            MemesRoomDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column gives name, type, not-null flag and primary-key position, so date is key
        // column 1 and the other columns have 0.
        final HashMap<String, TableInfo.Column> _columnsMemesTable = new HashMap<String, TableInfo.Column>(6);
        _columnsMemesTable.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
        _columnsMemesTable.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        _columnsMemesTable.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsMemesTable.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0));
        _columnsMemesTable.put("isGif", new TableInfo.Column("isGif", "INTEGER", true, 0));
        _columnsMemesTable.put("addedToFavoriteDate", new TableInfo.Column("addedToFavoriteDate", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMemesTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMemesTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMemesTable = new TableInfo("memes_table", _columnsMemesTable, _foreignKeysMemesTable, _indicesMemesTable);
        final TableInfo _existingMemesTable = TableInfo.read(_db, "memes_table");
        // Compares the expected schema with the table as read from disk; any difference throws and
        // stops the open.
        if (! _infoMemesTable.equals(_existingMemesTable)) {
          throw new IllegalStateException("Migration didn't properly handle memes_table(com.syvovex.memeflix.data.Meme).\n"
                  + " Expected:\n" + _infoMemesTable + "\n"
                  + " Found:\n" + _existingMemesTable);
        }
      }
    }, "657404a09bd89a5179938b351297cd51", "e4fbb8bb3e0a3f2147575fc30b36712e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openHelper)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "memes_table");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread; the delete then runs in one transaction, so the table empties
    // completely or not at all.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `memes_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public MemesDao getMemesDao() {
    // Double-checked locking on the volatile field, so all callers share one MemesDao_Impl and the
    // lock is taken only until it exists.
    if (_memesDao != null) {
      return _memesDao;
    } else {
      synchronized(this) {
        if(_memesDao == null) {
          _memesDao = new MemesDao_Impl(this);
        }
        return _memesDao;
      }
    }
  }
}
