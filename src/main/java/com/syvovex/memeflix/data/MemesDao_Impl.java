/*
 * Implements the meme store on a Room database by pairing each operation with fixed SQL against
 * memes_table, where date is the row key. Each of the three writes binds a Meme's fields to a
 * prepared statement and runs it inside a transaction that commits only if the statement returns
 * without throwing. Each of the four queries binds its argument into a pooled RoomSQLiteQuery and
 * wraps it in a ComputableLiveData. That LiveData re-runs the query off the main thread whenever
 * the database's invalidation tracker reports a change to memes_table. Every query turns rows into
 * Meme objects with the same column mapping.
 */
package com.syvovex.memeflix.data;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class MemesDao_Impl implements MemesDao {
  /**
   * The database that every statement and query runs against; its transactions and invalidation
   * tracker are shared by all methods here.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMeme;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMeme;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMeme;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public MemesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMeme = new EntityInsertionAdapter<Meme>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a second insert with a date already in the table fail with a constraint
        // error instead of replacing the existing row.
        return "INSERT OR ABORT INTO `memes_table`(`date`,`path`,`description`,`isFavorite`,`isGif`,`addedToFavoriteDate`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Meme value) {
        // Bind indexes follow the column list above; null path or description becomes SQL NULL,
        // and each boolean becomes 1 or 0, so a favorite GIF binds 1 at index 4 and 1 at index 5.
        stmt.bindLong(1, value.getDateOfCreation());
        if (value.getPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPath());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        stmt.bindLong(4, value.isFavorite() ? 1L : 0L);
        stmt.bindLong(5, value.isGif() ? 1L : 0L);
        stmt.bindLong(6, value.getAddedToFavoriteDate());
      }
    };
    // Matches on date alone, so any Meme whose getDateOfCreation equals a stored date removes that
    // row whatever its other fields hold; a date with no row deletes nothing.
    this.__deletionAdapterOfMeme = new EntityDeletionOrUpdateAdapter<Meme>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `memes_table` WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Meme value) {
        stmt.bindLong(1, value.getDateOfCreation());
      }
    };
    // Both the SET value and the WHERE value come from getDateOfCreation, so an update can never
    // move a row to a new key.
    this.__updateAdapterOfMeme = new EntityDeletionOrUpdateAdapter<Meme>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `memes_table` SET `date` = ?,`path` = ?,`description` = ?,`isFavorite` = ?,`isGif` = ?,`addedToFavoriteDate` = ? WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Meme value) {
        stmt.bindLong(1, value.getDateOfCreation());
        if (value.getPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPath());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        stmt.bindLong(4, value.isFavorite() ? 1L : 0L);
        stmt.bindLong(5, value.isGif() ? 1L : 0L);
        stmt.bindLong(6, value.getAddedToFavoriteDate());
        // Index 7 is the WHERE key; if no row has this date, the update changes nothing and does
        // not insert.
        stmt.bindLong(7, value.getDateOfCreation());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM memes_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(Meme meme) {
    // setTransactionSuccessful is reached only if the insert returns. A failed insert, such as a
    // duplicate date, leaves endTransaction to roll back, and the exception reaches the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMeme.insert(meme);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Meme meme) {
    __db.beginTransaction();
    try {
      // Runs the UPDATE for this one Meme under the same commit-or-roll-back pattern as insert.
      __updateAdapterOfMeme.handle(meme);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Meme meme) {
    __db.beginTransaction();
    try {
      // Same transaction pattern; deleting a Meme that is not stored is not an error and changes
      // no row.
      __deletionAdapterOfMeme.handle(meme);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Meme>> searchMemes(String query) {
    // The argument is wrapped as '%' || query || '%', so the query cat becomes %cat% and matches
    // any description containing cat. SQLite's LIKE ignores ASCII case by default, and % or _
    // inside the query act as wildcards. Rows with a null description never match, and the newest
    // dates come first.
    final String _sql = "SELECT * from memes_table WHERE description LIKE '%' || ? || '%' ORDER BY date DESC";
    // The pooled statement is bound once and reused by every re-run of compute; it goes back to
    // the pool only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null query binds SQL NULL; concatenating NULL gives NULL, so LIKE matches no row and the
    // list is empty.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    return new ComputableLiveData<List<Meme>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Meme> compute() {
        // The observer is created on the first compute and registered weakly, so the tracker does
        // not keep this LiveData alive. Each later change to memes_table calls invalidate, which
        // schedules a fresh compute.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("memes_table") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are found by name, so their order in SELECT * does not matter; a missing
          // column throws IllegalArgumentException before any row is read.
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("isFavorite");
          final int _cursorIndexOfIsGif = _cursor.getColumnIndexOrThrow("isGif");
          final int _cursorIndexOfAddedToFavoriteDate = _cursor.getColumnIndexOrThrow("addedToFavoriteDate");
          // The list is presized to the row count; an empty table yields an empty list, not null.
          final List<Meme> _result = new ArrayList<Meme>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Meme _item;
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final boolean _tmpIsFavorite;
            // Any nonzero stored value reads as true, so 1 and 2 both give true and only 0 gives
            // false.
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp != 0;
            final boolean _tmpIsGif;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsGif);
            _tmpIsGif = _tmp_1 != 0;
            // The constructor takes five of the six columns; addedToFavoriteDate is read
            // separately and set afterwards, so each returned Meme carries all six stored values.
            _item = new Meme(_tmpDate,_tmpPath,_tmpDescription,_tmpIsFavorite,_tmpIsGif);
            final long _tmpAddedToFavoriteDate;
            _tmpAddedToFavoriteDate = _cursor.getLong(_cursorIndexOfAddedToFavoriteDate);
            _item.setAddedToFavoriteDate(_tmpAddedToFavoriteDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even if a column lookup throws, while the statement stays bound
          // for the next compute.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<Meme>> getAllMemes() {
    // Every stored meme, newest date first; with no argument, the pooled statement needs no
    // binding.
    final String _sql = "SELECT * from memes_table ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<Meme>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Meme> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("memes_table") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("isFavorite");
          final int _cursorIndexOfIsGif = _cursor.getColumnIndexOrThrow("isGif");
          final int _cursorIndexOfAddedToFavoriteDate = _cursor.getColumnIndexOrThrow("addedToFavoriteDate");
          final List<Meme> _result = new ArrayList<Meme>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Meme _item;
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final boolean _tmpIsFavorite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp != 0;
            final boolean _tmpIsGif;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsGif);
            _tmpIsGif = _tmp_1 != 0;
            _item = new Meme(_tmpDate,_tmpPath,_tmpDescription,_tmpIsFavorite,_tmpIsGif);
            final long _tmpAddedToFavoriteDate;
            _tmpAddedToFavoriteDate = _cursor.getLong(_cursorIndexOfAddedToFavoriteDate);
            _item.setAddedToFavoriteDate(_tmpAddedToFavoriteDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<Meme>> getFavoriteMemes() {
    // Only rows whose isFavorite is exactly 1 match, and the writes here bind only 1 or 0. Order
    // is by addedToFavoriteDate, newest first, so a meme created earlier but favorited later is
    // listed first.
    final String _sql = "SELECT * from memes_table WHERE isFavorite == 1 ORDER BY addedToFavoriteDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<Meme>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Meme> compute() {
        if (_observer == null) {
          // Re-runs on any change to memes_table, including changes to rows that are not
          // favorites.
          _observer = new InvalidationTracker.Observer("memes_table") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("isFavorite");
          final int _cursorIndexOfIsGif = _cursor.getColumnIndexOrThrow("isGif");
          final int _cursorIndexOfAddedToFavoriteDate = _cursor.getColumnIndexOrThrow("addedToFavoriteDate");
          final List<Meme> _result = new ArrayList<Meme>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Meme _item;
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final boolean _tmpIsFavorite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp != 0;
            final boolean _tmpIsGif;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsGif);
            _tmpIsGif = _tmp_1 != 0;
            _item = new Meme(_tmpDate,_tmpPath,_tmpDescription,_tmpIsFavorite,_tmpIsGif);
            final long _tmpAddedToFavoriteDate;
            _tmpAddedToFavoriteDate = _cursor.getLong(_cursorIndexOfAddedToFavoriteDate);
            _item.setAddedToFavoriteDate(_tmpAddedToFavoriteDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<Meme>> getMemeByDate(long date) {
    // date is the primary key, so the list holds at most one Meme: one when a row has this date,
    // and none otherwise.
    final String _sql = "SELECT * from memes_table WHERE date == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // date is a primitive long, so unlike searchMemes no null branch is needed.
    _statement.bindLong(_argIndex, date);
    return new ComputableLiveData<List<Meme>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Meme> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("memes_table") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any later write to memes_table re-runs this lookup, so the list follows this meme
              // through update, delete or a later insert.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("isFavorite");
          final int _cursorIndexOfIsGif = _cursor.getColumnIndexOrThrow("isGif");
          final int _cursorIndexOfAddedToFavoriteDate = _cursor.getColumnIndexOrThrow("addedToFavoriteDate");
          final List<Meme> _result = new ArrayList<Meme>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Meme _item;
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final boolean _tmpIsFavorite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp != 0;
            final boolean _tmpIsGif;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsGif);
            _tmpIsGif = _tmp_1 != 0;
            _item = new Meme(_tmpDate,_tmpPath,_tmpDescription,_tmpIsFavorite,_tmpIsGif);
            final long _tmpAddedToFavoriteDate;
            _tmpAddedToFavoriteDate = _cursor.getLong(_cursorIndexOfAddedToFavoriteDate);
            _item.setAddedToFavoriteDate(_tmpAddedToFavoriteDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
