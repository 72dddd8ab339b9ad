package couk.cleverthinking.cndb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/*
 * DBhelper class - sets up the database.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Standard constructor
     *
     * @param c
     */
    public DbHelper(final Context c) {
        super(c, DbSchema.DATABASE_NAME, null, DbSchema.DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        DbSchema.onCreate(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        DbSchema.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * DB helper that returns an array of collections, cast to type C, from a cursor.
     * This is a convenience wrapper for the cursor iterator
     * @param <C>
     * @param cursor
     */
    public <C> ArrayList<C> cursorToArrayList(final Cursor cursor) {
        final ArrayList<C> out = new ArrayList<C>();
        if (cursor.moveToFirst()) {
            do {
                out.add((C) DbStorageAdapter.newCollectionFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        return out;
    }

}
