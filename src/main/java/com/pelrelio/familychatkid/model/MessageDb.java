/*
 * Stores messages in a SQLite table named ms inside Message.db, one row per message id, with
 * reader states and attachments flattened into text columns using Message's string helpers. The
 * first getInstance call creates the single instance and a static MessageDbHelper. The helper
 * creates the table and its room, timeserver and timestamp indexes, or adds the timeserver column
 * when opening a version 1 database. Inserts replace any row with the same id, updates change only
 * the readers and server time, and reads rebuild Message objects row by row, either grouping them
 * by room or listing those whose timeserver is still 0. Methods that write by id return -1 on an
 * exception, while the delete-by-query and read methods rethrow it.
 */
package com.pelrelio.familychatkid.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MessageDb {

    private static final String DTAG = "MessagesDB";

    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS ms";
    /**
     * DEFAULT 0 gives rows that existed before the column was added a server time of 0, so
     * getPendingMessages returns them as pending.
     */
    private static final String SQL_UPGRADE_2 =  "ALTER TABLE ms ADD COLUMN timeserver" + INTEGER_TYPE + " DEFAULT 0;";
    /**
     * id is the primary key, which is what CONFLICT_REPLACE in addMessage and the id=? selections
     * match on. The reader and attach columns hold the comma-separated strings from Message.
     */
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE ms (" +
            "id" + TEXT_TYPE + " PRIMARY KEY" + COMMA_SEP +
            "room" + TEXT_TYPE + COMMA_SEP +
            "sender" + TEXT_TYPE + COMMA_SEP +
            "reader" + TEXT_TYPE + COMMA_SEP +
            "attach" + TEXT_TYPE + COMMA_SEP +
            "text" + TEXT_TYPE + COMMA_SEP +
            "timeserver"+ INTEGER_TYPE + COMMA_SEP +
            "timestamp"+ INTEGER_TYPE + " " +
            ")";
    /**
     * These indexes serve the room filter, the timeserver = 0 filter and the ORDER BY timestamp
     * used by the queries below.
     */
    private static final String SQL_INDEX_TIMESTAMP = "CREATE INDEX idx_timestamp \n" +
            "ON ms (timestamp);";
    private static final String SQL_INDEX_ROOM = "CREATE INDEX idx_room \n" +
            "ON ms (room);";
    private static final String SQL_INDEX_TIMESERVER = "CREATE INDEX idx_timeserver \n" +
            "ON ms (timeserver);";

    /**
     * Singleton
     */
    private static MessageDbHelper mDbHelper;
    private static MessageDb instance;


    //-- tasks ---------------------------------------------------------------------------------------------------

    /**
     * Singleton method to access object.
     */
    public static synchronized MessageDb getInstance(Context context) {
        // The method is synchronized, so simultaneous first calls still create only one helper.
        // The helper keeps the context from the first call, and contexts passed later are used for
        // nothing else here.
        if (instance == null) {
            instance = new MessageDb();
            mDbHelper = new MessageDbHelper(context);
        }
        return instance;
    }

    /**
     * Returns the row id of the inserted row, or -1 when SQLite reports a failure or an exception
     * is caught.
     */
    public long addMessage(Message message){
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", message.idMsg);
            values.put("room", message.idRoom);
            values.put("sender", message.idSender);
            values.put("reader", message.getReaderAsString());
            values.put("attach", Message.getAttach(message.attach));
            values.put("text", message.text);
            values.put("timestamp", message.timestamp);
            values.put("timeserver", message.timeserver);
            // On a duplicate id, the old row is removed and the new one inserted. Re-adding a
            // message therefore overwrites every column, including the reader states and
            // timeserver.
            return db.insertWithOnConflict("ms", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch(Exception ex){
            return -1;
        }
    }


    /**
     * Removes every message whose client timestamp is strictly below the given value. For example,
     * with 1000 a row stamped 999 is deleted and one stamped 1000 is kept.
     */
    public void deleteMessages(Context context, long timestamp){

        try {
            MessageDb db = MessageDb.getInstance(context);
            if (db == null) return;
            SQLiteDatabase mDb = mDbHelper.getWritableDatabase();
            // The argument is bound as text, and adding 0 on both sides makes SQLite compare the
            // values as numbers. rawQuery only prepares the statement; moving the cursor runs the
            // DELETE, which returns no rows, so moveToFirst returns false.
            Cursor cursor = mDb.rawQuery("DELETE FROM ms WHERE (timestamp+0)<?+0;", new String[]{timestamp + ""});
            // The cursor is closed here because the DELETE yields no rows, so moveToFirst returns
            // false.
            if (cursor != null && !cursor.moveToFirst())
                cursor.close();
        } catch (Exception ex){
            // Unlike addMessage and removeMessage, failures here reach the caller.
            throw ex;
        }
    }


    public void deleteRoomMessages(Context context, String room){

        try {
            MessageDb db = MessageDb.getInstance(context);
            if (db == null) return;
            SQLiteDatabase mDb = mDbHelper.getWritableDatabase();
            // Deletes every row of the given room. Like deleteMessages, it is executed when the
            // cursor is moved.
            Cursor cursor = mDb.rawQuery("DELETE FROM ms WHERE (room)=?;", new String[]{room});
            if (cursor != null && !cursor.moveToFirst())
                cursor.close();
        } catch (Exception ex){
            throw ex;
        }
    }

    /**
     * Returns a map from room id to that room's messages, with each list in id order because the
     * rows are sorted by id. An empty table gives an empty map.
     */
    public Map<String, ArrayList<Message>> getAllMessagesById(Context context){

        Map<String, ArrayList<Message>> all = new HashMap<String, ArrayList<Message>>();

        try {
            MessageDb db = MessageDb.getInstance(context);
            if (db == null) return all;
            SQLiteDatabase mDb = mDbHelper.getReadableDatabase();
            Cursor cursor = mDb.rawQuery("SELECT * FROM ms ORDER BY id;", new String[] {});
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            // Columns are looked up by name, so rows read the same whether
                            // timeserver was created in the middle of the table or appended later
                            // by the upgrade.
                            String idRoom = cursor.getString(cursor.getColumnIndex("room"));
                            Message message = new Message(idRoom);
                            message.idMsg = cursor.getString(cursor.getColumnIndex("id"));
                            message.idSender = cursor.getString(cursor.getColumnIndex("sender"));
                            // The stored strings are parsed back through Message's helpers, the
                            // inverse of what addMessage wrote.
                            message.setReaderFromString(cursor.getString(cursor.getColumnIndex("reader")));
                            message.setAttach(cursor.getString(cursor.getColumnIndex("attach")));
                            message.text = cursor.getString(cursor.getColumnIndex("text"));
                            message.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                            message.timeserver = cursor.getLong(cursor.getColumnIndex("timeserver"));
                            // Rows are appended to the list of their room, so each list keeps the
                            // query order.
                            if (all.containsKey(idRoom)) {
                                ArrayList<Message> allOfRoom = all.get(idRoom);
                                allOfRoom.add(message);
                            } else
                            {
                                ArrayList<Message> allOfRoom = new ArrayList<Message>();
                                allOfRoom.add(message);
                                all.put(idRoom, allOfRoom);
                            }

                        } while (cursor.moveToNext());
                    }
                }
                finally {
                    // The cursor is closed in finally even when building a message throws, and the
                    // exception then passes through the catch to the caller.
                    cursor.close();
                }
            }


        } catch (Exception ex){
            throw ex;
        }
        return all;
    }

    /**
     * The same row mapping and grouping as getAllMessagesById, except each room's list is in
     * client-timestamp order.
     */
    public Map<String, ArrayList<Message>> getAllMessagesByTimestamp(Context context){

        Map<String, ArrayList<Message>> all = new HashMap<String, ArrayList<Message>>();

        try {
            MessageDb db = MessageDb.getInstance(context);
            if (db == null) return all;
            SQLiteDatabase mDb = mDbHelper.getReadableDatabase();
            Cursor cursor = mDb.rawQuery("SELECT * FROM ms ORDER BY timestamp;", new String[] {});
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            String idRoom = cursor.getString(cursor.getColumnIndex("room"));
                            Message message = new Message(idRoom);
                            message.idMsg = cursor.getString(cursor.getColumnIndex("id"));
                            message.idSender = cursor.getString(cursor.getColumnIndex("sender"));
                            message.setReaderFromString(cursor.getString(cursor.getColumnIndex("reader")));
                            message.setAttach(cursor.getString(cursor.getColumnIndex("attach")));
                            message.text = cursor.getString(cursor.getColumnIndex("text"));
                            message.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                            message.timeserver = cursor.getLong(cursor.getColumnIndex("timeserver"));
                            if (all.containsKey(idRoom)) {
                                ArrayList<Message> allOfRoom = all.get(idRoom);
                                allOfRoom.add(message);
                            } else
                            {
                                ArrayList<Message> allOfRoom = new ArrayList<Message>();
                                allOfRoom.add(message);
                                all.put(idRoom, allOfRoom);
                            }

                        } while (cursor.moveToNext());
                    }
                }
                finally {
                    cursor.close();
                }
            }


        } catch (Exception ex){
            throw ex;
        }
        return all;
    }

    /**
     * Returns a flat list of messages whose timeserver is 0, oldest timestamp first. These are the
     * messages getStateReader reports as STATE_SEND_WAIT.
     */
    public ArrayList<Message> getPendingMessages(Context context){

        ArrayList<Message> retval = new ArrayList<Message>();

        try {
            MessageDb db = MessageDb.getInstance(context);
            if (db == null) return retval;
            SQLiteDatabase mDb = mDbHelper.getReadableDatabase();
            Cursor cursor = mDb.rawQuery("SELECT * FROM ms WHERE timeserver = 0  ORDER BY timestamp;", new String[] {});
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            String idRoom = cursor.getString(cursor.getColumnIndex("room"));
                            Message message = new Message(idRoom);
                            message.idMsg = cursor.getString(cursor.getColumnIndex("id"));
                            message.idSender = cursor.getString(cursor.getColumnIndex("sender"));
                            message.setReaderFromString(cursor.getString(cursor.getColumnIndex("reader")));
                            message.setAttach(cursor.getString(cursor.getColumnIndex("attach")));
                            message.text = cursor.getString(cursor.getColumnIndex("text"));
                            message.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                            message.timeserver = cursor.getLong(cursor.getColumnIndex("timeserver"));
                            retval.add(message);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception ex){
            throw ex;
        }
        return retval;
    }

    /**
     * Returns a map with at most one key, the requested room, holding its messages in timestamp
     * order. It returns an empty map when the room has none. Sorting by room has no effect because
     * the filter fixes the room.
     */
    public Map<String, ArrayList<Message>> getRoomMessages(Context context, String room){

        Map<String, ArrayList<Message>> all = new HashMap<String, ArrayList<Message>>();

        try {
            MessageDb db = MessageDb.getInstance(context);
            if (db == null) return all;
            SQLiteDatabase mDb = mDbHelper.getReadableDatabase();
            String[] args = { room };
            Cursor cursor = mDb.rawQuery("SELECT * FROM ms WHERE room = ?  ORDER BY room,timestamp;", args);
            if (cursor != null)
            {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            String idRoom = cursor.getString(cursor.getColumnIndex("room"));
                            Message message = new Message(idRoom);
                            message.idMsg = cursor.getString(cursor.getColumnIndex("id"));
                            message.idSender = cursor.getString(cursor.getColumnIndex("sender"));
                            message.setReaderFromString(cursor.getString(cursor.getColumnIndex("reader")));
                            message.setAttach(cursor.getString(cursor.getColumnIndex("attach")));
                            message.text = cursor.getString(cursor.getColumnIndex("text"));
                            message.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                            message.timeserver = cursor.getLong(cursor.getColumnIndex("timeserver"));
                            if (all.containsKey(idRoom)) {
                                ArrayList<Message> allOfRoom = all.get(idRoom);
                                allOfRoom.add(message);
                            } else
                            {
                                ArrayList<Message> allOfRoom = new ArrayList<Message>();
                                allOfRoom.add(message);
                                all.put(idRoom, allOfRoom);
                            }

                        } while (cursor.moveToNext());
                    }
                }
                finally {
                    cursor.close();
                }
            }

        } catch (Exception ex){
            throw ex;
        }
        return all;
    }


    /**
     * Returns the number of rows deleted: 1 when the id exists, 0 when it does not (id is the
     * primary key), and -1 on an exception.
     */
    public long removeMessage(String idMessage){

        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            String selection = "id=?";
            String[] selectionArgs = { idMessage };
            return db.delete("ms", selection, selectionArgs);
        } catch(Exception ex){
            return -1;
        }
    }

    /**
     * Changes only the reader and timeserver columns of the row with the message's id. It returns
     * the number of rows changed, which is 0 when the id is absent, because nothing is inserted.
     */
    public long updateMessageTimeserverAndReaders(Message message){

        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            String selection = "id=?";
            String[] selectionArgs = {message.idMsg};
            ContentValues values = new ContentValues();
            values.put("reader", message.getReaderAsString());
            values.put("timeserver", message.timeserver);
            return db.updateWithOnConflict("ms", values, selection, selectionArgs,SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception ex) {
            return -1;
        }
    }



    //-- helper ---------------------------------------------------------------------------------------------------

    private static class MessageDbHelper extends SQLiteOpenHelper {
        /**
         * SQLiteOpenHelper compares this number with the version stored in the database file on
         * first open, then calls onCreate, onUpgrade or onDowngrade as needed.
         */
        static final int DATABASE_VERSION = 2;
        static final String DATABASE_NAME = "Message.db";
        /**
         * The index statements have no IF NOT EXISTS, so this must run only on a database that
         * does not have those indexes yet, as in onCreate and the 1 to 2 step.
         */
        private void createIndexes(SQLiteDatabase db){
            db.execSQL(SQL_INDEX_ROOM);
            db.execSQL(SQL_INDEX_TIMESERVER);
            db.execSQL(SQL_INDEX_TIMESTAMP);
        }
        /**
         * The database is opened lazily, on the first getWritableDatabase or getReadableDatabase
         * call.
         */
        MessageDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_ENTRIES);
            createIndexes(db);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only the step from version 1 to 2 changes the schema: it adds timeserver and builds
            // the indexes. Any other pair of versions leaves the table as it is.
            if ((oldVersion == 1) && (newVersion == 2)) {
                String sql = SQL_UPGRADE_2;
                db.execSQL(sql);
                createIndexes(db);
                db.needUpgrade(newVersion);
            }
        }
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }
    }
}
