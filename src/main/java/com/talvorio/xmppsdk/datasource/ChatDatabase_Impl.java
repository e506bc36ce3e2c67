/*
 * Supplies the SQLite layer Room needs for ChatDatabase. createOpenHelper builds an open helper
 * whose delegate creates, drops and opens the schema. createInvalidationTracker watches the
 * MessageEntry table, and messageDao hands out one lazily built DAO. Room calls the first two
 * while initialising the database, and the DAO's queries then run on the helper's connection.
 */
package com.talvorio.xmppsdk.datasource;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

/**
 * Room's implementation of ChatDatabase, written by hand in the form room-compiler 2.2.5
 * generates (no annotation processor runs in this build). Room.databaseBuilder finds it by name.
 * The identity hash is the MD5 of the table's CREATE statement; change it with the schema.
 */
public final class ChatDatabase_Impl extends ChatDatabase {
    /**
     * Written to room_master_table on create and checked by RoomOpenHelper on every open. A
     * database whose stored hash differs fails to open rather than being used with the wrong
     * schema.
     */
    private static final String IDENTITY_HASH = "ed8a695353105d9a891d93117bdabe16";

    /**
     * Declared volatile so that the unlocked read in messageDao sees a fully built instance.
     */
    private volatile MessageDao _messageDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The version given to Delegate must equal the version in @Database. The hash is passed as
        // both the current and the legacy identity.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The columns mirror MessageEntry's fields, with the boolean stored as INTEGER.
                // mId is the primary key that the DAO's REPLACE inserts collide on.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `MessageEntry` (`mId` TEXT NOT NULL, `mFromId` TEXT, `mToId` TEXT, `mBody` TEXT, `mTimeReceived` INTEGER NOT NULL, `mReceipt` INTEGER NOT NULL, `mFriendMessage` INTEGER NOT NULL, PRIMARY KEY(`mId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `MessageEntry`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                // The tracker is bound to the opened database here, before any query, so that
                // changes to MessageEntry can be reported to observers.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // Uses the open-helper factory the builder configured, with the file name given to
        // Room.databaseBuilder.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The empty maps mean no shadow tables and no views; only MessageEntry is tracked.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "MessageEntry");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `MessageEntry`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after the transaction ends, whether or not the delete succeeded. A full WAL
            // checkpoint comes first, then VACUUM to shrink the file. VACUUM is skipped while an
            // outer transaction is open, because SQLite cannot vacuum inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public MessageDao messageDao() {
        // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
        // check inside the lock stops two threads from building two instances.
        if (_messageDao != null) {
            return _messageDao;
        }
        synchronized (this) {
            if (_messageDao == null) {
                _messageDao = new ChatDatabaseMessageDao_Impl(this);
            }
            return _messageDao;
        }
    }
}
