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

/**
 * Wrapper for the virtual table (Recent, Quick notes, Open notes and search results), which allows
 * that table to be accessed through a content provider. The table has no dirtymeta column.
 */
public class VirtualCollectionsProvider extends ContentProvider {
    public static final String _ID = "_id";
    public static final String TITLE = "title";
    public static final String PROVIDER_NAME = "couk.cleverthinking.cn.VirtualCollections";
    public static final String URI = "content://" + PROVIDER_NAME + "/VirtualCollections";
    public static final Uri CONTENT_URI = Uri.parse(URI);

    private static final int VirtualCollections = 1;
    private static final int VirtualCollection_ID = 2;

    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, "VirtualCollections", VirtualCollections);
        uriMatcher.addURI(PROVIDER_NAME, "VirtualCollections/#", VirtualCollection_ID);
    }

    private SQLiteDatabase NotesDB;
    private static final String DATABASE_TABLE = "virtual";

    public VirtualCollectionsProvider() {
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final long rowID = NotesDB.insert(DATABASE_TABLE, "", values);
        // virtual folders have negative ids, so only -1 means failure
        if (rowID != -1) {
            final Uri _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(DATABASE_TABLE);
        switch (uriMatcher.match(uri)) {
        case VirtualCollection_ID:
            qb.appendWhere(_ID + " = " + uri.getPathSegments().get(1));
            break;
        }
        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = _ID + " desc";
        }
        else {
            orderBy = sortOrder;
        }
        Cursor c = qb.query(NotesDB, projection, selection, selectionArgs, null, null, orderBy);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        switch (uriMatcher.match(uri)) {
        case VirtualCollections:
            count = NotesDB.update(DATABASE_TABLE, values, selection, selectionArgs);
            break;
        case VirtualCollection_ID:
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
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        DbHelper dbHelper = new DbHelper(context);
        NotesDB = dbHelper.getWritableDatabase();
        return (NotesDB == null) ? false : true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        switch (uriMatcher.match(uri)){
        case VirtualCollections:
            count = NotesDB.delete(DATABASE_TABLE, selection, selectionArgs);
            break;
        case VirtualCollection_ID:
        String id = uri.getPathSegments().get(1);
        count = NotesDB.delete(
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

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)){
        case VirtualCollections:
            return "vnd.android.cursor.dir/vnd.clevernote.VirtualCollections ";
        case VirtualCollection_ID:
            return "vnd.android.cursor.item/vnd.clevernote.VirtualCollections " ;
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

}
