package com.syvovex.memeflix.data;

import android.arch.b.b.h;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class MemesRoomDatabase_Impl extends MemesRoomDatabase {
  private volatile MemesDao _memesDao;

  @Override
  protected android.arch.b.a.c b(android.arch.b.b.a_2 configuration) {
    // The 1 passed here is the schema version. The two strings after the callback must match the
    // hash written into room_master_table below.
    final h _openHelper = new h(configuration, new h.a_2(1) {
      @Override
      public void a(android.arch.b.a.b _db) {
        // Dropping memes_table discards every stored meme. Nothing is carried over.
        _db.c("DROP TABLE IF EXISTS `memes_table`");
      }

      @Override
      public void b(android.arch.b.a.b _db) {
        // date is the primary key, so two memes with the same date value cannot coexist. Booleans
        // are stored as INTEGER 0 or 1.
        _db.c("CREATE TABLE IF NOT EXISTS `memes_table` (`date` INTEGER NOT NULL, `path` TEXT, `description` TEXT, `isFavorite` INTEGER NOT NULL, `isGif` INTEGER NOT NULL, `addedToFavoriteDate` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"657404a09bd89a5179938b351297cd51\")");
      }

      @Override
      public void c(android.arch.b.a.b _db) {
        // The database reference is stored before the listeners run, so they see an opened
        // database.
        MemesRoomDatabase_Impl.this.a = _db;
        MemesRoomDatabase_Impl.this.a(_db);
        if (MemesRoomDatabase_Impl.this.c_3 != null) {
          for (int _i = 0, _size = MemesRoomDatabase_Impl.this.c_3.size(); _i < _size; _i++) {
            MemesRoomDatabase_Impl.this.c_3.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void d(android.arch.b.a.b _db) {
        if (MemesRoomDatabase_Impl.this.c_3 != null) {
          for (int _i = 0, _size = MemesRoomDatabase_Impl.this.c_3.size(); _i < _size; _i++) {
            MemesRoomDatabase_Impl.this.c_3.get(_i).a(_db);
          }
        }
      }

      @Override
      protected void e(android.arch.b.a.b _db) {
        // The expected schema must list exactly the columns, types, nullability and key positions
        // of the CREATE statement above. Any drift throws on open.
        final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsMemesTable = new HashMap<String, android.arch.b.b.b.a_2.a_3>(6);
        // A final argument of 1 marks date as the first primary-key column. 0 means the column is
        // not part of the key.
        _columnsMemesTable.put("date", new android.arch.b.b.b.a_2.a_3("date", "INTEGER", true, 1));
        _columnsMemesTable.put("path", new android.arch.b.b.b.a_2.a_3("path", "TEXT", false, 0));
        _columnsMemesTable.put("description", new android.arch.b.b.b.a_2.a_3("description", "TEXT", false, 0));
        _columnsMemesTable.put("isFavorite", new android.arch.b.b.b.a_2.a_3("isFavorite", "INTEGER", true, 0));
        _columnsMemesTable.put("isGif", new android.arch.b.b.b.a_2.a_3("isGif", "INTEGER", true, 0));
        _columnsMemesTable.put("addedToFavoriteDate", new android.arch.b.b.b.a_2.a_3("addedToFavoriteDate", "INTEGER", true, 0));
        final HashSet<android.arch.b.b.b.a_2.b> _foreignKeysMemesTable = new HashSet<android.arch.b.b.b.a_2.b>(0);
        final HashSet<android.arch.b.b.b.a_2.d> _indicesMemesTable = new HashSet<android.arch.b.b.b.a_2.d>(0);
        final android.arch.b.b.b.a_2 _infoMemesTable = new android.arch.b.b.b.a_2("memes_table", _columnsMemesTable, _foreignKeysMemesTable, _indicesMemesTable);
        final android.arch.b.b.b.a_2 _existingMemesTable = android.arch.b.b.b.a_2.a(_db, "memes_table");
        // A mismatch here fails fast instead of letting queries run against an unexpected table
        // shape.
        if (! _infoMemesTable.equals(_existingMemesTable)) {
          throw new IllegalStateException("Migration didn't properly handle memes_table(com.syvovex.memeflix.data.Meme).\n"
                  + " Expected:\n" + _infoMemesTable + "\n"
                  + " Found:\n" + _existingMemesTable);
        }
      }
    }, "657404a09bd89a5179938b351297cd51", "e4fbb8bb3e0a3f2147575fc30b36712e");
    final android.arch.b.a.c.b _sqliteConfig = android.arch.b.a.c.b.a(configuration.b)
            .a(configuration.c)
            .a(_openHelper)
            .a();
    final android.arch.b.a.c _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected android.arch.b.b.d c() {
    return new android.arch.b.b.d(this, "memes_table");
  }

  @Override
  public MemesDao getMemesDao() {
    // This is a fast path without locking. The volatile field makes a fully built DAO visible to
    // other threads.
    if (_memesDao != null) {
      return _memesDao;
    } else {
      // The field is re-checked under the lock, so concurrent callers never create two DAO
      // instances.
      synchronized(this) {
        if(_memesDao == null) {
          _memesDao = new MemesDao_Impl(this);
        }
        return _memesDao;
      }
    }
  }
}
