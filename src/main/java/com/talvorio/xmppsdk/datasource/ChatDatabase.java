/*
 * Declares the Room database with its single MessageEntry table and the DAO through which
 * ChatDataSource reads and writes it. Both insert methods replace any existing row with the same
 * mId.
 */
package com.talvorio.xmppsdk.datasource;

import androidx.room.Dao;
import androidx.room.Database;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RoomDatabase;
import androidx.room.Update;

import com.talvorio.xmppsdk.models.MessageEntry;

import java.util.Collection;
import java.util.List;

/** The chat history database. Its implementation, ChatDatabase_Impl, is written by hand. */
@Database(entities = {MessageEntry.class}, version = 1, exportSchema = false)
public abstract class ChatDatabase extends RoomDatabase {

    public abstract MessageDao messageDao();

    @Dao
    public interface MessageDao {
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void addAll(List<MessageEntry> messages);

        /**
         * With REPLACE, a message stored again under the same stanza id overwrites the earlier row
         * instead of failing.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void add(MessageEntry message);

        @Update(onConflict = OnConflictStrategy.REPLACE)
        void update(MessageEntry message);

        @Update(onConflict = OnConflictStrategy.REPLACE)
        void update(Collection<MessageEntry> messages);

        /**
         * Matches both directions of the pair: with friendId a and ownerId b, it removes rows from
         * a to b and from b to a. With a null id, SQL equality with NULL is never true, so nothing
         * is deleted.
         */
        @Query("DELETE from MessageEntry where (mFromId = :friendId and mToId = :ownerId) or ( mFromId = :ownerId and mToId = :friendId)")
        void deleteAll(String friendId, String ownerId);

        @Query("select * from MessageEntry order by mTimeReceived asc")
        List<MessageEntry> getAll();

        /**
         * Uses the same pair condition as deleteAll, ordered by mTimeReceived so the oldest
         * message comes first. Rows with equal times come back in no fixed order.
         */
        @Query("select * from MessageEntry where (mFromId = :friendId and mToId = :ownerId) or ( mFromId = :ownerId and mToId = :friendId) order by mTimeReceived asc")
        List<MessageEntry> getByPairChat(String friendId, String ownerId);
    }
}
