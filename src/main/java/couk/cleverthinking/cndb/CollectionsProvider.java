/*
 * Exposes the collection table of the app's SQLite database through a content provider, addressed
 * either as the whole table or as one row by _id. onCreate opens a writable database through
 * DbHelper and keeps it in NotesDB, which every other method uses, so the framework must call
 * onCreate before any request. query hides rows whose dirtymeta is -4 unless the sort order is
 * "DELETED". insert, update and delete notify content observers after writing, so cursors
 * registered by query can refresh.
 */
package couk.cleverthinking.cndb;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import couk.cleverthinking.mylog.MyLog;

/**
 * Wrapper for the collection table, which allows that table to be accessed through a content provider.
 */
public class CollectionsProvider extends ContentProvider {
    public static final String _ID = "_id";
    public static final String TITLE = "title";
    public static final String COLOR = "color";
    public static final String SYNCFLAG = "syncflag";
    public static final String RID = "rid";
    public static final String PROVIDER_NAME = "couk.cleverthinking.cn.Collections";
    public static final String URI = "content://" + PROVIDER_NAME + "/Collections";
    public static final Uri CONTENT_URI = Uri.parse(URI);

    /**
     * Match codes returned by uriMatcher; any URI not registered below yields NO_MATCH.
     */
    private static final int Collections = 1;
    private static final int Collection_ID = 2;

    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, "Collections", Collections);
        // "#" matches only a numeric segment, so Collections/5 maps to Collection_ID and
        // Collections/abc matches nothing.
        uriMatcher.addURI(PROVIDER_NAME, "Collections/#", Collection_ID);
    }

    /**
     * Database specific constant declarations
     */

    private SQLiteDatabase NotesDB;
    private static final String DATABASE_TABLE = "collection";

    /**
     * Constructor
     */
    public CollectionsProvider() {
    }

    /**
     * Add a new collection
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, which falls through to the exception below.
        final long rowID = NotesDB.insert(DATABASE_TABLE, "", values);
        // If record is added successfully
        if (rowID > 0) {
            final Uri _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Get the collections; a sort order of "DELETED" includes deleted items
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(DATABASE_TABLE);
        switch (uriMatcher.match(uri)) {
        case Collection_ID:
            qb.appendWhere(_ID + " = " + uri.getPathSegments().get(1));
            break;
        }
        // The sort order doubles as a flag: "DELETED" in any case drops the -4 filter, and is then
        // replaced by title order instead of being passed to SQL.
        if ("DELETED".equalsIgnoreCase(sortOrder)) {
            MyLog.d("[CP117] Query has requested the inclusion of deleted items");
        }
        else {
            // appendWhere only concatenates, so the AND is needed just when the _id clause was
            // appended first; for the whole table this clause stands alone.
            qb.appendWhere((uriMatcher.match(uri) == Collection_ID ? " AND " : "") + DbSchema.C_DIRTYMETA + " <> " + "-4");
        }
        String orderBy;
        // An empty, null or "DELETED" sort order sorts by title ascending; any other value is used
        // as the ORDER BY text.
        if (TextUtils.isEmpty(sortOrder) || "DELETED".equalsIgnoreCase(sortOrder)) {
            orderBy = TITLE + " asc";
        }
        else {
            orderBy = sortOrder;
        }
        System.out.println(DATABASE_TABLE + " sort by " + orderBy);
        // SQLiteQueryBuilder combines the caller's selection with the appended where clauses.
        Cursor c = qb.query(NotesDB, projection, selection, selectionArgs, null, null, orderBy);
        // Registers the cursor for the request URI, so the notifyChange calls in insert, update
        // and delete can trigger a refresh.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * update - does what it says
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        switch (uriMatcher.match(uri)) {
        case Collections:
            count = NotesDB.update(DATABASE_TABLE, values, selection, selectionArgs);
            break;
        case Collection_ID:
            // The caller's selection is wrapped in parentheses before the AND, so an OR inside it
            // cannot widen the update past the row named in the URI.
            count = NotesDB.update(DATABASE_TABLE,
                    values,
                    _ID
                    + " = "
                    + uri.getPathSegments().get(1)
                    + (!TextUtils.isEmpty(selection)
                            ? " AND (" + selection + ')'
                                    : ""), selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        DbHelper dbHelper = new DbHelper(context);
        NotesDB = dbHelper.getWritableDatabase();
        // Returning false tells the framework the provider failed to start.
        return (NotesDB == null) ? false : true;
    }

    /**
     * Delete - does what it says, for lists!
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        switch (uriMatcher.match(uri)){
        case Collections:
            count = NotesDB.delete(DATABASE_TABLE, selection, selectionArgs);
            break;
        case Collection_ID:
        // As in update, the id comes from path segment 1 and any extra selection is parenthesised
        // and ANDed onto it.
        String id = uri.getPathSegments().get(1);
        count = NotesDB.delete(//delete item here
                DATABASE_TABLE,
                _ID + " = " + id + (!TextUtils.isEmpty(selection)
                        ? " AND (" + selection + ')'
                                : ""), selectionArgs);
        break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Get the type of a uri
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)){
        /**
         * All collection records
         */
        case Collections:
            // The dir type describes a cursor of many rows; the item type below describes a single
            // row.
            return "vnd.android.cursor.dir/vnd.clevernote.Collections";
            /**
         * A particular collection
         */
        case Collection_ID:
            return "vnd.android.cursor.item/vnd.clevernote.Collections";
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

}
