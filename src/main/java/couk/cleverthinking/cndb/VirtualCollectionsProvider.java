package couk.cleverthinking.cndb;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Read-only wrapper for the virtual table (Recent, Quick notes, Open notes and search results), which
 * lets the drawer list it through a content provider. The table has no dirtymeta column; the app
 * writes it through DbStorageAdapter.
 */
public class VirtualCollectionsProvider extends ContentProvider {
    public static final String PROVIDER_NAME = "couk.cleverthinking.cn.VirtualCollections";
    public static final String URI = "content://" + PROVIDER_NAME + "/VirtualCollections";
    public static final Uri CONTENT_URI = Uri.parse(URI);

    private SQLiteDatabase NotesDB;
    private static final String DATABASE_TABLE = "virtual";

    @Override
    public boolean onCreate() {
        NotesDB = new DbHelper(getContext()).getWritableDatabase();
        return NotesDB != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = NotesDB.query(DATABASE_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.clevernote.VirtualCollections";
    }
}
