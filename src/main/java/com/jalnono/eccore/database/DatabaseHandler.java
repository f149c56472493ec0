/*
 * Owns the SQLite schema and every read and write on it, through a few package helpers that the
 * ORM classes also use. query returns rows as string arrays; write runs a lambda inside one
 * transaction; replace, upsert and replaceRows build on write. Event lists are stored per event by
 * deleting that event's rows and inserting the new ones. Each favourite table tracks sync in a
 * state column, which the public per-entity methods read and set through shared private helpers.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnono.eccore.model.LikeAttendees;
import com.jalnono.eccore.model.LikeExhibitors;
import com.jalnono.eccore.model.LikePonents;
import com.jalnono.eccore.model.LikePostSession;
import com.jalnono.eccore.model.LikeSession;
import com.jalnono.eccore.model.LikeSponsor;
import com.jalnono.eccore.model.Session;
import com.jalnono.eccore.model.Sponsor;
import com.jalnono.eccore.model.Stream;
import com.jalnono.eccore.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The library's one SQLite database: the event data the services download, the user's
 * favourites and notes with their sync state, and the cache timestamps.
 * <p/>
 * Favourite states: "1" liked here, to add on the server; "2" unliked here, to remove there;
 * "0" in step with the server.
 * <p/>
 * Each call opens the database and closes it when done, so the many handlers the callers
 * create leave no connection open.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Also the file name that Utils.exportDatabase copies from the app's database folder.
     */
    public static final String DATABASE_NAME = "eccore.db";
    /**
     * Raising this makes onUpgrade drop and recreate every table on the next open, losing all
     * stored favourites, notes and cache entries.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Public so callers can pass them to insertLikeIfAbsent; the other tables are named only by
     * string inside the SQL.
     */
    public static final String TABLE_USER = "user";
    public static final String TABLE_LIKE_ATTENDEES = "like_attendees";
    public static final String TABLE_LIKE_PONENTS = "like_ponents";
    public static final String TABLE_LIKE_SESSIONS = "like_sessions";
    public static final String TABLE_LIKE_EXHIBITORS = "like_exhibitors";
    public static final String TABLE_LIKE_SPONSORS = "like_sponsors";

    /** Every table: name and column definitions. */
    private static final String[][] TABLES = {
            {TABLE_USER, "id TEXT PRIMARY KEY, user_token TEXT, eventLoggedIn TEXT"},
            {TABLE_LIKE_ATTENDEES, "id TEXT PRIMARY KEY, state TEXT"},
            {TABLE_LIKE_PONENTS, "id TEXT PRIMARY KEY, state TEXT"},
            {TABLE_LIKE_SESSIONS, "id TEXT PRIMARY KEY, state TEXT"},
            {TABLE_LIKE_EXHIBITORS, "id TEXT PRIMARY KEY, state TEXT"},
            {TABLE_LIKE_SPONSORS, "id TEXT PRIMARY KEY, state TEXT"},
            {"sessions", "id TEXT, title TEXT, start_date TEXT, event_id TEXT"},
            {"sponsors", "id TEXT, name TEXT, category_id TEXT, event_id TEXT"},
            {"streams", "id TEXT, name TEXT, url TEXT, event_id TEXT"},
            {"rooms", "id TEXT, name TEXT, event_id TEXT"},
            {"maps", "id TEXT PRIMARY KEY, name TEXT, url TEXT"},
            {"exhibitors", "id TEXT, name TEXT, event_id TEXT, PRIMARY KEY (id, event_id)"},
            {"exhibitor_filters", "category TEXT, event_id TEXT"},
            {"media", "id TEXT, name TEXT, url TEXT, resource_id TEXT, resource_type INTEGER, event_id TEXT"},
            {"languages", "code TEXT, name TEXT, event_id TEXT"},
            {"leads", "attendee_id TEXT, rate TEXT, note TEXT, event_id TEXT"},
            {"sponsor_categories", "id TEXT, name TEXT, event_id TEXT"},
            {"share", "key TEXT PRIMARY KEY, url TEXT, id TEXT, type TEXT"},
            {"meetings", "id TEXT, date TEXT, day TEXT, event_id TEXT"},
            {"menu", "event_id TEXT PRIMARY KEY, menu TEXT, tabs TEXT, user_id TEXT"},
            {"config", "event_id TEXT PRIMARY KEY, menuurl TEXT, sessions_surveys INTEGER, "
                    + "speakers_surveys INTEGER, post_event_surveys INTEGER"},
            {"cache", "table_name TEXT, event_id TEXT, timestamp INTEGER, PRIMARY KEY (table_name, event_id)"},
            {"notes", "id TEXT, note TEXT, resource_type TEXT, resource_id TEXT, state TEXT, "
                    + "PRIMARY KEY (resource_type, resource_id)"},
    };

    /**
     * Nothing is opened here. The helpers' getReadableDatabase or getWritableDatabase opens the
     * file, and onCreate runs on the very first open.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String[] table : TABLES) {
            // Table names and column lists are joined straight into the SQL, and they come only
            // from TABLES.
            db.execSQL("CREATE TABLE " + table[0] + " (" + table[1] + ")");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String[] table : TABLES) {
            // IF EXISTS lets the drop succeed for any table the old schema lacked.
            db.execSQL("DROP TABLE IF EXISTS " + table[0]);
        }
        // Recreating from TABLES makes the schema after an upgrade always match the current
        // definitions.
        onCreate(db);
    }

    //region Helpers for the ORM classes

    /** Runs a query and returns each row's columns as strings, then closes the database. */
    ArrayList<String[]> query(String sql, String... args) {
        ArrayList<String[]> rows = new ArrayList<>();
        // The args bind the ? placeholders in order. Try-with-resources closes the cursor before
        // the finally block closes the database.
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    // getString returns numbers as their text and SQL NULL as null, so callers
                    // must allow null cells.
                    row[i] = cursor.getString(i);
                }
                rows.add(row);
            }
        } finally {
            // Runs even when the query throws; the next helper call reopens the database.
            close();
        }
        return rows;
    }

    /** Runs the writes in one transaction, then closes the database. */
    void write(Consumer<SQLiteDatabase> writes) {
        // Every public write goes through here, so each one commits or rolls back as a single
        // unit.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // If the lambda throws, setTransactionSuccessful is skipped, endTransaction rolls back
            // every write made so far, and the exception then reaches the caller.
            writes.accept(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }

    /** ContentValues from column/value pairs. */
    static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        // Keys sit at even indexes with their values right after. For example, values("id", "7",
        // "state", "0") gives {id=7, state=0}. An odd count throws ArrayIndexOutOfBoundsException,
        // and a null value is stored as NULL.
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    /** Inserts the row, replacing the one with the same key. */
    void replace(String table, ContentValues values) {
        // SQLite REPLACE deletes the conflicting row and inserts the new one, so any column not in
        // values ends up NULL or default instead of keeping its old contents.
        write(db -> db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE));
    }

    /** Updates the row whose keyColumn is key, inserting it when absent. */
    void upsert(String table, String keyColumn, String key, ContentValues values) {
        write(db -> {
            // update returns the number of rows changed; zero means no row has this key. Unlike
            // replace, an existing row keeps the columns not in values, which lets config flags be
            // set one at a time.
            if (db.update(table, values, keyColumn + " = ?", new String[]{key}) == 0) {
                // The key is added to the caller's ContentValues object, which this call therefore
                // changes.
                values.put(keyColumn, key);
                db.insert(table, null, values);
            }
        });
    }

    /**
     * Deletes the rows matching where (none when where is null) and stores the given rows,
     * replacing those with the same key.
     */
    void replaceRows(String table, String where, String[] whereArgs, List<ContentValues> rows) {
        write(db -> {
            // The delete and the inserts share one transaction, so an insert that fails also
            // undoes the delete.
            if (where != null) {
                db.delete(table, where, whereArgs);
            }
            for (ContentValues row : rows) {
                // Tables with no primary key never conflict, so rows with the same id in the list
                // are all stored. Only the delete above keeps old copies from piling up.
                db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
            }
        });
    }

    /** Replaces the event's rows of the table with the given rows. */
    void replaceEventRows(String table, String eventId, List<ContentValues> rows) {
        // Scoped to one event: an empty list clears that event's rows and leaves other events
        // untouched.
        replaceRows(table, "event_id = ?", new String[]{eventId}, rows);
    }

    //endregion

    //region User

    /**
     * The stored user (the app's login writes it), or null.
     */
    public User getUser() {
        // Only the first row returned is read; its columns are id, user_token and eventLoggedIn,
        // in that order.
        ArrayList<String[]> rows = query("SELECT id, user_token, eventLoggedIn FROM " + TABLE_USER + " LIMIT 1");
        return rows.isEmpty() ? null : new User(rows.get(0)[0], rows.get(0)[1], rows.get(0)[2]);
    }

    //endregion

    //region Event data

    public void insertSessionList(ArrayList<Session> sessions, String eventId) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (Session s : sessions) {
            // Every row takes the eventId argument, not a value from the session, and a null list
            // throws as soon as the loop starts.
            rows.add(values("id", s.getId(), "title", s.getTitle(), "start_date", s.getStart_date(),
                    "event_id", eventId));
        }
        replaceEventRows("sessions", eventId, rows);
    }

    public void insertSponsorList(ArrayList<Sponsor> sponsors, String eventId) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (Sponsor s : sponsors) {
            rows.add(values("id", s.getId(), "name", s.getName(), "category_id", s.getCategory_id(),
                    "event_id", eventId));
        }
        // All earlier sponsors of the event are dropped, even those missing from the new list.
        replaceEventRows("sponsors", eventId, rows);
    }

    public void insertStreamList(ArrayList<Stream> streams, String eventId) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (Stream s : streams) {
            rows.add(values("id", s.getId(), "name", s.getName(), "url", s.getUrl(), "event_id", eventId));
        }
        replaceEventRows("streams", eventId, rows);
    }

    /**
     * Day numbers of the event: each distinct start date (yyyy-MM-dd) of its stored sessions,
     * in date order, maps to "1", "2", ...
     */
    public HashMap<String, String> getHashDaysbyEventId(String eventId) {
        HashMap<String, String> days = new HashMap<>();
        for (String[] row : query("SELECT DISTINCT substr(start_date, 1, 10) AS day FROM sessions "
                + "WHERE event_id = ? AND start_date IS NOT NULL ORDER BY day", eventId)) {
            // DISTINCT with ORDER BY gives each day once, in text order, and days.size() + 1
            // numbers them as they arrive. For example, five sessions over two different days give
            // {first day: "1", second day: "2"}. Text order matches date order only while
            // start_date begins with the yyyy-MM-dd form; values shorter than ten characters are
            // kept whole.
            days.put(row[0], String.valueOf(days.size() + 1));
        }
        return days;
    }

    //endregion

    //region Favourites (generic)

    /** Stores the id with state "0" unless a row for it exists, whatever its state. */
    public void insertLikeIfAbsent(String table, String id) {
        // CONFLICT_IGNORE on the id key leaves an existing row untouched, even one in state "2",
        // so this never revives a like removed here.
        write(db -> db.insertWithOnConflict(table, null, values("id", id, "state", "0"),
                SQLiteDatabase.CONFLICT_IGNORE));
    }

    /** True when a row for the id exists; anyState false skips rows in state "2". */
    private boolean hasLike(String table, String id, boolean anyState) {
        String sql = "SELECT id FROM " + table + " WHERE id = ?";
        // With anyState false, an id in state "2" reads as not a favourite. For example, a row (id
        // "5", state "2") gives false here, but true when anyState is true.
        return !(anyState ? query(sql, id) : query(sql + " AND state <> ?", id, "2")).isEmpty();
    }

    private void insertLike(String table, String id, String state) {
        // Sets the state of an existing row for the id through replace, or adds the row if there
        // is none.
        replace(table, values("id", id, "state", state));
    }

    private void updateLike(String table, String id, String state) {
        // An id with no row stays absent, because update changes nothing in that case.
        write(db -> db.update(table, values("state", state), "id = ?", new String[]{id}));
    }

    private void deleteLike(String table, String id) {
        write(db -> db.delete(table, "id = ?", new String[]{id}));
    }

    /** Ids of the rows not in state "2". */
    private ArrayList<String> likedIds(String table) {
        ArrayList<String> ids = new ArrayList<>();
        // Returns the ids in state "0" and "1", the ones that count as liked on this device.
        for (String[] row : query("SELECT id FROM " + table + " WHERE state <> ?", "2")) {
            ids.add(row[0]);
        }
        return ids;
    }

    /** The rows in the given state, as model objects. */
    private <T> ArrayList<T> likesInState(String table, String state, Function<String, T> make) {
        ArrayList<T> likes = new ArrayList<>();
        for (String[] row : query("SELECT id FROM " + table + " WHERE state = ?", state)) {
            // make receives only the id, so the model objects carry nothing else from the row.
            likes.add(make.apply(row[0]));
        }
        return likes;
    }

    /** True when a row is waiting to be sent ("1" or "2"). */
    private boolean anyPending(String table) {
        // LIMIT 1 stops at the first pending row; only whether one exists matters.
        return !query("SELECT id FROM " + table + " WHERE state IN (?, ?) LIMIT 1", "1", "2").isEmpty();
    }

    //endregion

    //region Favourites: attendees

    public boolean isAttendeeFavourite(String id) {
        // Hides rows in state "2", whose removal is still waiting on the server.
        return hasLike(TABLE_LIKE_ATTENDEES, id, false);
    }

    public void insertAttendeeLike(LikeAttendees like, String state) {
        // Replaces any existing row for the id, so the given state always wins.
        insertLike(TABLE_LIKE_ATTENDEES, like.getId(), state);
    }

    public void updateAttendeeLike(String id, String state) {
        // Changes only an existing row; it never creates one.
        updateLike(TABLE_LIKE_ATTENDEES, id, state);
    }

    public void deleteAttendeeLike(String id) {
        deleteLike(TABLE_LIKE_ATTENDEES, id);
    }

    public ArrayList<String> getMyAttendeeString() {
        return likedIds(TABLE_LIKE_ATTENDEES);
    }

    public ArrayList<LikeAttendees> getMyAttendeesPostStringToSincro() {
        // Rows in state "1", each made into a LikeAttendees from its id alone.
        return likesInState(TABLE_LIKE_ATTENDEES, "1", LikeAttendees::new);
    }

    public ArrayList<LikeAttendees> getMyAttendeesDeleteStringToSincro() {
        // Rows in state "2", which deleteAttendeeLike can drop once they are no longer needed.
        return likesInState(TABLE_LIKE_ATTENDEES, "2", LikeAttendees::new);
    }

    public boolean isAnyFavoriteAttendeePending() {
        return anyPending(TABLE_LIKE_ATTENDEES);
    }

    //endregion

    //region Favourites: ponents (speakers)

    public boolean isPonentFavourite(String id) {
        return hasLike(TABLE_LIKE_PONENTS, id, false);
    }

    public boolean isPonentFavouriteForAddOfflineAndOnline(String id) {
        // Unlike isPonentFavourite, this also counts a row in state "2", so any stored row returns
        // true.
        return hasLike(TABLE_LIKE_PONENTS, id, true);
    }

    public void insertPonentLike(LikePonents like, String state) {
        insertLike(TABLE_LIKE_PONENTS, like.getId(), state);
    }

    public void updatePonentLike(String id, String state) {
        updateLike(TABLE_LIKE_PONENTS, id, state);
    }

    public void deletePonentsLike(String id) {
        deleteLike(TABLE_LIKE_PONENTS, id);
    }

    public ArrayList<String> getMyPonentsString() {
        return likedIds(TABLE_LIKE_PONENTS);
    }

    public ArrayList<LikePonents> getMyPonentsPostStringToSincro() {
        return likesInState(TABLE_LIKE_PONENTS, "1", LikePonents::new);
    }

    public ArrayList<LikePonents> getMyPonentsDeleteStringToSincro() {
        return likesInState(TABLE_LIKE_PONENTS, "2", LikePonents::new);
    }

    public boolean isAnyFavoritePonentPending() {
        return anyPending(TABLE_LIKE_PONENTS);
    }

    //endregion

    //region Favourites: sessions

    public boolean isSessionFavourite(String id) {
        return hasLike(TABLE_LIKE_SESSIONS, id, false);
    }

    public void insertSessionLike(LikeSession like, String state) {
        insertLike(TABLE_LIKE_SESSIONS, like.getId(), state);
    }

    public void updateSessionLike(String id, String state) {
        updateLike(TABLE_LIKE_SESSIONS, id, state);
    }

    public void deleteSessionLike(String id) {
        deleteLike(TABLE_LIKE_SESSIONS, id);
    }

    public ArrayList<String> getMySessionsString() {
        return likedIds(TABLE_LIKE_SESSIONS);
    }

    public ArrayList<LikePostSession> getMySessionsPostStringToSincro() {
        return likesInState(TABLE_LIKE_SESSIONS, "1", LikePostSession::new);
    }

    public ArrayList<LikePostSession> getMySessionDeleteStringToSincro() {
        return likesInState(TABLE_LIKE_SESSIONS, "2", LikePostSession::new);
    }

    public boolean isAnyFavoriteSessionPending() {
        return anyPending(TABLE_LIKE_SESSIONS);
    }

    //endregion

    //region Favourites: exhibitors

    public boolean isExhibitorFavourite(String id) {
        return hasLike(TABLE_LIKE_EXHIBITORS, id, false);
    }

    public boolean isExhibitortFavouriteForAddOfflineAndOnline(String id) {
        // Unlike isExhibitorFavourite, this also counts a row in state "2", so any stored row
        // returns true.
        return hasLike(TABLE_LIKE_EXHIBITORS, id, true);
    }

    public void insertExhibitorLike(LikeExhibitors like, String state) {
        insertLike(TABLE_LIKE_EXHIBITORS, like.getId(), state);
    }

    public void updateExhibitorLike(String id, String state) {
        updateLike(TABLE_LIKE_EXHIBITORS, id, state);
    }

    public void deleteExhibitorsLike(String id) {
        deleteLike(TABLE_LIKE_EXHIBITORS, id);
    }

    public ArrayList<String> getMyExhibitorsString() {
        return likedIds(TABLE_LIKE_EXHIBITORS);
    }

    //endregion

    //region Favourites: sponsors

    public boolean isSponsorFavourite(String id) {
        return hasLike(TABLE_LIKE_SPONSORS, id, false);
    }

    public void insertSponsorLike(LikeSponsor like, String state) {
        insertLike(TABLE_LIKE_SPONSORS, like.getId(), state);
    }

    public void updateSponsorLike(String id, String state) {
        updateLike(TABLE_LIKE_SPONSORS, id, state);
    }

    public void deleteSponsorLike(String id) {
        deleteLike(TABLE_LIKE_SPONSORS, id);
    }

    public ArrayList<String> getMySponsorsString() {
        return likedIds(TABLE_LIKE_SPONSORS);
    }

    public ArrayList<LikeSponsor> getMySponsorsPostStringToSincro() {
        return likesInState(TABLE_LIKE_SPONSORS, "1", LikeSponsor::new);
    }

    public ArrayList<LikeSponsor> getMySponsorsDeleteStringToSincro() {
        return likesInState(TABLE_LIKE_SPONSORS, "2", LikeSponsor::new);
    }

    public boolean isAnyFavoriteSponsorPending() {
        return anyPending(TABLE_LIKE_SPONSORS);
    }

    //endregion
}
