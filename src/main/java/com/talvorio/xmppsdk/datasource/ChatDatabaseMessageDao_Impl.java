/*
 * Stores, updates, deletes and reads chat message rows in the MessageEntry table through a Room
 * database. Writes go through an insertion adapter, an update adapter and a shared delete
 * statement, all built once in the constructor and reused on every call. Each write runs in its
 * own transaction, which commits only if the statement completes. Reads build a query and map each
 * cursor row onto a new MessageEntry, ordered by receive time. Conversation queries match a pair
 * of ids in both directions, so messages sent either way between two users are handled together.
 */
package com.talvorio.xmppsdk.datasource;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talvorio.xmppsdk.models.MessageEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings(
        "unchecked"
)
public final class ChatDatabaseMessageDao_Impl implements ChatDatabase.MessageDao {
    /**
     * Database that every adapter and query runs against; it also supplies the begin, success and
     * end transaction calls used by each write.
     */
    private final RoomDatabase db;

    /**
     * Writes entries with INSERT OR REPLACE, so a row that clashes on a unique key is replaced
     * instead of making the insert fail.
     */
    private final EntityInsertionAdapter<MessageEntry> insertionAdapterMessageEntry;

    /**
     * Rewrites all columns of the row whose mId equals the entry's id.
     */
    private final EntityDeletionOrUpdateAdapter<MessageEntry> updateAdapterMessageEntry;

    /**
     * Delete statement shared across deleteAll calls; each acquire must be matched by a release so
     * later calls can reuse it.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    public ChatDatabaseMessageDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapterMessageEntry = new EntityInsertionAdapter<MessageEntry>(db) {
            @Override
            public String createQuery() {
                // The column order here sets the parameter indexes used in bind: 1 id, 2 from, 3
                // to, 4 body, 5 time, 6 receipt, 7 friend flag.
                return "INSERT OR REPLACE INTO `MessageEntry` (`mId`,`mFromId`,`mToId`,`mBody`,`mTimeReceived`,`mReceipt`,`mFriendMessage`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessageEntry value) {
                // Null strings are bound as SQL NULL through bindNull, and non-null strings
                // through bindString.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getFromId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getFromId());
                }
                if (value.getToId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getToId());
                }
                if (value.getBody() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getBody());
                }
                // Time and receipt are primitives, so they have no null case and are bound
                // directly.
                stmt.bindLong(5, value.getTimeReceived());
                stmt.bindLong(6, value.getReceipt());
                final int _tmp;
                // The boolean is stored as an integer, with true as 1 and false as 0; the readers
                // below turn any non-zero value back into true.
                _tmp = value.isFriendMessage() ? 1 : 0;
                stmt.bindLong(7, _tmp);
            }
        };
        this.updateAdapterMessageEntry = new EntityDeletionOrUpdateAdapter<MessageEntry>(db) {
            @Override
            public String createQuery() {
                // With OR REPLACE, SQLite deletes any other row that would break a uniqueness
                // constraint, instead of failing the update.
                return "UPDATE OR REPLACE `MessageEntry` SET `mId` = ?,`mFromId` = ?,`mToId` = ?,`mBody` = ?,`mTimeReceived` = ?,`mReceipt` = ?,`mFriendMessage` = ? WHERE `mId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessageEntry value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getFromId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getFromId());
                }
                if (value.getToId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getToId());
                }
                if (value.getBody() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getBody());
                }
                stmt.bindLong(5, value.getTimeReceived());
                stmt.bindLong(6, value.getReceipt());
                final int _tmp;
                _tmp = value.isFriendMessage() ? 1 : 0;
                stmt.bindLong(7, _tmp);
                // Parameter 8 feeds the WHERE clause and gets the same id as parameter 1, so the
                // row keeps its key. If the id is null, "mId = NULL" matches no row and nothing is
                // updated.
                if (value.getId() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getId());
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                // Four parameters name the two ids twice in crossed order, so both directions of
                // the conversation are deleted. getByPairChat uses the same condition.
                final String _query = "DELETE from MessageEntry where (mFromId = ? and mToId = ?) or ( mFromId = ? and mToId = ?)";
                return _query;
            }
        };
    }

    @Override
    public void addAll(List<MessageEntry> messages) {
        // Room guard that runs before each blocking database call.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls
            // back. For example, if the second of three entries fails, none of the three is
            // stored. An empty list inserts nothing and commits an empty transaction.
            insertionAdapterMessageEntry.insert(messages);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void add(MessageEntry message) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Insert happens inside an explicit transaction, so success is marked only after the
            // row is written.
            insertionAdapterMessageEntry.insert(message);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void update(MessageEntry message) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // The count of changed rows is discarded. An entry whose id matches no row changes
            // nothing and raises no error.
            updateAdapterMessageEntry.handle(message);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void update(Collection<MessageEntry> messages) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // All entries are updated in one transaction: a failure on any of them rolls back all
            // the others.
            updateAdapterMessageEntry.handleMultiple(messages);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void deleteAll(String friendId, String ownerId) {
        db.assertNotSuspendingTransaction();
        // The shared statement is bound below, executed, then released in the finally block.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        int _argIndex = 1;
        // Trace with friendId A and ownerId B: the parameters become A, B, B, A, giving (from A
        // and to B) or (from B and to A). A null id binds NULL, and since "= NULL" is never true,
        // that half of the condition deletes nothing.
        if (friendId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, friendId);
        }
        _argIndex = 2;
        if (ownerId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, ownerId);
        }
        _argIndex = 3;
        if (ownerId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, ownerId);
        }
        _argIndex = 4;
        if (friendId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, friendId);
        }
        // The transaction starts only after all four parameters are bound.
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Release comes after endTransaction, so the statement is returned to the pool on both
            // the success path and the failure path.
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public List<MessageEntry> getAll() {
        // Rows come back oldest first. SQL leaves the order of rows with equal mTimeReceived
        // unspecified.
        final String _sql = "select * from MessageEntry order by mTimeReceived asc";
        // The query has no placeholders, so it is acquired with zero arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before the row loop. A missing column
            // throws here, before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "mId");
            final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "mFromId");
            final int _cursorIndexOfToId = CursorUtil.getColumnIndexOrThrow(_cursor, "mToId");
            final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "mBody");
            final int _cursorIndexOfTimeReceived = CursorUtil.getColumnIndexOrThrow(_cursor, "mTimeReceived");
            final int _cursorIndexOfReceipt = CursorUtil.getColumnIndexOrThrow(_cursor, "mReceipt");
            final int _cursorIndexOfFriendMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "mFriendMessage");
            // The list is sized to the row count. An empty table gives an empty list, not null.
            final List<MessageEntry> _result = new ArrayList<MessageEntry>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final MessageEntry _item;
                _item = new MessageEntry();
                final String _tmpId;
                // String columns that hold NULL come back as null and are stored on the entry
                // unchanged.
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpFromId;
                _tmpFromId = _cursor.getString(_cursorIndexOfFromId);
                _item.setFromId(_tmpFromId);
                final String _tmpToId;
                _tmpToId = _cursor.getString(_cursorIndexOfToId);
                _item.setToId(_tmpToId);
                final String _tmpBody;
                _tmpBody = _cursor.getString(_cursorIndexOfBody);
                _item.setBody(_tmpBody);
                final long _tmpTimeReceived;
                _tmpTimeReceived = _cursor.getLong(_cursorIndexOfTimeReceived);
                _item.setTimeReceived(_tmpTimeReceived);
                final int _tmpReceipt;
                _tmpReceipt = _cursor.getInt(_cursorIndexOfReceipt);
                _item.setReceipt(_tmpReceipt);
                final boolean _tmpFriendMessage;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFriendMessage);
                // Any non-zero stored value reads as true; only 0 reads as false.
                _tmpFriendMessage = _tmp != 0;
                _item.setFriendMessage(_tmpFriendMessage);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<MessageEntry> getByPairChat(String friendId, String ownerId) {
        final String _sql = "select * from MessageEntry where (mFromId = ? and mToId = ?) or ( mFromId = ? and mToId = ?) order by mTimeReceived asc";
        // The argument count of 4 must equal the number of placeholders in the SQL above.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        // Binding follows the same A, B, B, A pattern as deleteAll, so both directions between
        // friendId and ownerId are returned. A null id matches no rows on its side of the
        // condition.
        int _argIndex = 1;
        if (friendId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, friendId);
        }
        _argIndex = 2;
        if (ownerId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, ownerId);
        }
        _argIndex = 3;
        if (ownerId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, ownerId);
        }
        _argIndex = 4;
        if (friendId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, friendId);
        }
        db.assertNotSuspendingTransaction();
        // The query runs only after every parameter is bound.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "mId");
            final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "mFromId");
            final int _cursorIndexOfToId = CursorUtil.getColumnIndexOrThrow(_cursor, "mToId");
            final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "mBody");
            final int _cursorIndexOfTimeReceived = CursorUtil.getColumnIndexOrThrow(_cursor, "mTimeReceived");
            final int _cursorIndexOfReceipt = CursorUtil.getColumnIndexOrThrow(_cursor, "mReceipt");
            final int _cursorIndexOfFriendMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "mFriendMessage");
            // Each row is mapped field by field exactly as in getAll, with the friend flag decoded
            // from an integer.
            final List<MessageEntry> _result = new ArrayList<MessageEntry>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final MessageEntry _item;
                _item = new MessageEntry();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpFromId;
                _tmpFromId = _cursor.getString(_cursorIndexOfFromId);
                _item.setFromId(_tmpFromId);
                final String _tmpToId;
                _tmpToId = _cursor.getString(_cursorIndexOfToId);
                _item.setToId(_tmpToId);
                final String _tmpBody;
                _tmpBody = _cursor.getString(_cursorIndexOfBody);
                _item.setBody(_tmpBody);
                final long _tmpTimeReceived;
                _tmpTimeReceived = _cursor.getLong(_cursorIndexOfTimeReceived);
                _item.setTimeReceived(_tmpTimeReceived);
                final int _tmpReceipt;
                _tmpReceipt = _cursor.getInt(_cursorIndexOfReceipt);
                _item.setReceipt(_tmpReceipt);
                final boolean _tmpFriendMessage;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFriendMessage);
                _tmpFriendMessage = _tmp != 0;
                _item.setFriendMessage(_tmpFriendMessage);
                _result.add(_item);
            }
            // Messages are returned in ascending receive time. An empty list means the two ids
            // have no stored messages between them.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
