/*
 * Describes the SQLite schema: names of the collection, virtual and note tables and their columns,
 * plus zero-based column indexes for reading cursors positionally. onCreate drops and recreates
 * all three tables and seeds the virtual table with three fixed rows. onUpgrade is reached through
 * DbHelper and chooses its step from newVersion alone. The _I indexes only hold while they follow
 * the column order of the CREATE statements, since cursors from SELECT * are read by position.
 */
package couk.cleverthinking.cndb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import couk.cleverthinking.mylog.MyLog;

/**
 *         Constants to describe a Sqlite database
 */
public class DbSchema {

	/**
	 * SQLiteOpenHelper calls onUpgrade when the stored version is lower than this value and
	 * onCreate when no database exists.
	 */
	public static final int DATABASE_VERSION = 2;

	/**
	 * The three negative ids are the _id values of the rows onCreate inserts into the virtual
	 * table.
	 */
	public static final long V_RECENT_ID = -1;

	public static final long V_PEEKS_ID = -2;

	public static final long V_OPENNOTES_ID = -3;

	public static final String DATABASE_NAME = "clevernote.db";

	public static final String COLLECTIONS_TABLE = "collection";

	public static final String NOTES_TABLE = "note";

	public static final String VIRTUAL_TABLE = "virtual";

	public static final String C__ID = "_id";

	public static final String C_TITLE = "title";

	public static final String C_DESCRIPTION = "description";

	public static final String C_ID = "id";

	public static final String C_COLOR = "color";

	public static final String C_DIRTYMETA = "dirtymeta";

	public static final String C_ETAG = "etag";

	public static final String V__ID = "_id";

	public static final String V_TITLE = "title";

	public static final String V_NOTES = "notes";

	public static final String V_COLOR = "color";

	public static final String N__ID = "_id";

	public static final String N_TITLE = "title";

	public static final String N_ID = "id";

	public static final String N_ETAG = "etag";

	public static final String N_LMIME = "lmime";

	public static final String N_GMIME = "gmime";

	public static final String N_FID = "fid";

	public static final String N_READDATE = "readdate";

	public static final String N_WRITEDATE = "writedate";

	public static final String N_DIRTYMETA = "dirtymeta";

	public static final String N_DIRTYMEDIA = "dirtymedia";

	public static final String N_CLASS = "class";
	public static final String N_TAGSu = "tagsu";
	public static final String N_URLSu = "urlsu";
	public static final String N_CONVERT = "convert";
	public static final String N_CONTENT = "content";
	public static final String N_SRC = "src";

	/**
	 * Positions follow CREATE_COLLECTION: _id 0, title 1, description 2, id 3, color 4, dirtymeta
	 * 5, etag 6.
	 */
	public static final int C__ID_I = 0;
	public static final int C_TITLE_I = 1;
	public static final int C_DESCRIPTION_I = 2;
	public static final int C_ID_I = 3;
	public static final int C_COLOR_I = 4;
	public static final int C_DIRTYMETA_I = 5;
	public static final int C_ETAG_I = 6;

	public static final int V__ID_I = 0;
	public static final int V_TITLE_I = 1;
	public static final int V_NOTES_I = 2;
	public static final int V_COLOR_I = 3;

	/**
	 * Positions follow CREATE_NOTE; 12 and 13 are the tagsu and urlsu columns, and src at 16 is
	 * the last.
	 */
	public static final int N__ID_I = 0;
	public static final int N_TITLE_I = 1;
	public static final int N_ID_I = 2;
	public static final int N_ETAG_I = 3;
	public static final int N_LMIME_I = 4;
	public static final int N_GMIME_I = 5;
	public static final int N_FID_I = 6;
	public static final int N_READDATE_I = 7;
	public static final int N_WRITEDATE_I = 8;
	public static final int N_DIRTYMETA_I = 9;
	public static final int N_DIRTYMEDIA_I = 10;
	public static final int N_CLASS_I = 11;
	public static final int N_TAGS_Iu = 12;
	public static final int N_URLS_Iu = 13;
	public static final int N_CONVERT_I = 14;
	public static final int N_CONTENT_I = 15;
	public static final int N_SRC_I = 16;

	/**
	 * A new collection row gets dirtymeta -1 unless a value is supplied.
	 */
	private static final String CREATE_COLLECTION = "create table " + COLLECTIONS_TABLE + " ("+ C__ID + " integer primary key autoincrement, " + C_TITLE + " text, " + C_DESCRIPTION + " text,"+C_ID+" text , " + C_COLOR + " integer, " + C_DIRTYMETA + " integer default -1, " + C_ETAG + " text);";

	private static final String CREATE_VIRTUAL = "create table virtual (_id integer primary key, title text, notes text, color integer);";

	/**
	 * fid is required, so a note insert without it fails; the two dirty flags default to an empty
	 * string although declared integer.
	 */
	private static final String CREATE_NOTE = "create table " + NOTES_TABLE
			+ " (" + N__ID
			+ " integer primary key autoincrement, " + N_TITLE + " text,"
			+ N_ID + " text ," + N_ETAG + " text, " + N_LMIME + " text,"
			+ N_GMIME + " text, " + N_FID + " integer not null, "
			+ N_READDATE + " text, " + N_WRITEDATE + " text, "
			+ N_DIRTYMETA + " integer default '', " + N_DIRTYMEDIA
			+ " integer default '',"
			+ N_CLASS + " text, "
			+ N_TAGSu + " text, "
			+ N_URLSu + " text, "
			+ N_CONVERT + " integer, "
			+ N_CONTENT + " text, "
			+ N_SRC + " text);";

	public static void onCreate(final SQLiteDatabase db) {
		MyLog.w("[DS18] Creating tables");

		// Get rid of tables!!
			db.execSQL("DROP TABLE IF EXISTS " + COLLECTIONS_TABLE + ";");
			db.execSQL("DROP TABLE IF EXISTS " + VIRTUAL_TABLE + ";");
			db.execSQL("DROP TABLE IF EXISTS " + NOTES_TABLE + ";");
		// The drops come first, so calling onCreate on an existing database, as onUpgrade's last
		// branch does, discards all stored tables and data.
		db.execSQL(CREATE_COLLECTION);
		db.execSQL(CREATE_VIRTUAL);
		db.execSQL(CREATE_NOTE);

		MyLog.w("[DS146] making virtual folders");
		// Only _id and title are set on each seed row, so notes and color stay null.
		ContentValues cv = new ContentValues();
		cv.put(V__ID, V_RECENT_ID);
		cv.put(V_TITLE, "Recent");
		db.insert(VIRTUAL_TABLE, null, cv);
		cv = new ContentValues();
		cv.put(V__ID, V_PEEKS_ID);
		cv.put(V_TITLE, "Quick notes");
		db.insert(VIRTUAL_TABLE, null, cv);
		cv = new ContentValues();
		cv.put(V__ID, V_OPENNOTES_ID);
		cv.put(V_TITLE, "Open notes");
		db.insert(VIRTUAL_TABLE, null, cv);
	}

	public static void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
		MyLog.w("[DS159] Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which might destroy all old data");
		// Only newVersion is tested, so the old version never changes which step runs; with
		// DATABASE_VERSION at 2 this branch is the one taken.
		if (newVersion == 2) {
			MyLog.w("[DS167] Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will reset colours");
			try {
				String sql = "";
				// Recomputes every collection's color from its title with
				// generateColourFromString, updating by title; rows sharing a title get the same
				// color.
				Cursor c = db.rawQuery("SELECT * FROM collection", null);
				while (c.moveToNext()) {
					// title is bound as an argument so quotes in it are safe
					sql = "update collection set " + DbSchema.C_COLOR
							+ " = " + DbStorageAdapter.generateColourFromString(c.getString(C_TITLE_I))
							+ " where " + DbSchema.C_TITLE + " = ?";
					MyLog.d("[DS176] " + sql);
					// The title is bound as an argument while the computed colour is written
					// straight into the SQL text.
					db.execSQL(sql, new Object[] { c.getString(C_TITLE_I) });
				}
				c.close();
			}
			catch (SQLException e) {
				// The failure is logged and not rethrown, so the upgrade still returns normally.
				MyLog.e("[DS179] exception updating folder colours " + e, e);
			}

		}
		else if (newVersion == 3) {
			// Versions 3 and 4 alter existing tables instead of recreating them, keeping stored
			// rows.
			db.execSQL("ALTER table " + COLLECTIONS_TABLE + " add column "
					+ CollectionsProvider.SYNCFLAG + " integer;");
			db.execSQL("ALTER table " + DbSchema.NOTES_TABLE + " add column "
					+ DbSchema.N_READDATE + " integer;");
			db.execSQL("ALTER table " + DbSchema.NOTES_TABLE + " add column "
					+ DbSchema.N_WRITEDATE + " integer;");
			return;
		}
		else if (newVersion == 4) {
			MyLog.w("[DS71] Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will add syncedflag");
			db.execSQL("ALTER table " + DbSchema.NOTES_TABLE + " add column "
					+ "syncedflag" + " integer default 0;");
			// Existing notes are all set to 1 after the column is added with default 0, so only
			// rows inserted later start at 0.
			db.execSQL("update " + DbSchema.NOTES_TABLE + " set "
					+ "syncedflag" + "=1;");
			return;
		}
		else {
			// Any other target version rebuilds the schema through onCreate, losing all stored
			// data.
			onCreate(db);
		}
	}
}
