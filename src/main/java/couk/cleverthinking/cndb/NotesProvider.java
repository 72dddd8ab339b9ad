/*
 * Exposes the note table of the DbHelper database as a content provider: the Notes path addresses
 * all rows, and Notes/<n> addresses the row whose _id is n. onCreate opens the writable database
 * that every other method uses. Queries leave out rows whose dirtymeta is -4 unless the sort order
 * is the DELETED marker. Each write notifies observers of the URI it changed.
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

public class NotesProvider extends ContentProvider {

	public static final String PROVIDER_NAME = "couk.cleverthinking.cn.Notes";
	public static final String URI = "content://" + PROVIDER_NAME + "/Notes";
	public static final Uri CONTENT_URI = Uri.parse(URI);
	
	private static final int Notes = 1;
	private static final int Note_ID = 2;
	private static final UriMatcher uriMatcher;
	private static final String DELETED = "DELETED";// sort order value that makes query() include deleted rows
	static{
	uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	uriMatcher.addURI(PROVIDER_NAME, "Notes", Notes);
	// '#' matches only a numeric segment, so Notes/abc gives NO_MATCH.
	uriMatcher.addURI(PROVIDER_NAME, "Notes/#", Note_ID);
	}
	//---for Notes table---
	private static final String DATABASE_TABLE = "note";
	private SQLiteDatabase NotesDB;

	public NotesProvider(){		
	}


	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case Notes:
			count = NotesDB.delete(DATABASE_TABLE, selection, selectionArgs);
			break;
		case Note_ID:
			// For Notes/5 the path segments are Notes and 5, so get(1) gives 5. The where clause
			// becomes _id = 5, with any caller selection ANDed in brackets.
			String id = uri.getPathSegments().get(1);
			count = NotesDB.delete(DATABASE_TABLE,  "_id"
					+ " = " + id + (!TextUtils.isEmpty(selection) ? " AND ("
							+ selection + ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
			case Notes:
				return "vnd.android.cursor.dir/vnd.clevernote.Notes";
			case Note_ID:
				return "vnd.android.cursor.item/vnd.clevernote.Notes";
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		// SQLiteDatabase.insert returns -1 on failure, which the rowID > 0 test turns into an
		// SQLException. On success the new row's URI is returned.
		long rowID = NotesDB.insert(DATABASE_TABLE, "", values);
		// ---if added successfully---
		if (rowID > 0) {
			Uri _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
			getContext().getContentResolver().notifyChange(_uri, null);
			return _uri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();
		DbHelper dbHelper = new DbHelper(context);
		NotesDB = dbHelper.getWritableDatabase();
		return (NotesDB == null) ? false : true;
	}
	

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(DATABASE_TABLE);

		// Unlike delete and update, an unmatched URI is not rejected here; it queries the whole
		// table.
		switch (uriMatcher.match(uri)) {
		case Notes:
			break;
		case Note_ID:
			queryBuilder.appendWhere("_id" + " = "
					+ uri.getPathSegments().get(1));
			break;
		default:
			break;
		}
		if (DELETED.equalsIgnoreCase(sortOrder)) {
			MyLog.d("[NP114] Query has requested the inclusion of deleted items");
		} else {
			// appendWhere joins its pieces with no separator, so the single-row case needs " AND
			// ". Notes/5 gives _id = 5 AND dirtymeta <> -4, while Notes gives only dirtymeta <>
			// -4.
			queryBuilder.appendWhere((uriMatcher.match(uri) == Note_ID ? " AND " : "") + "dirtymeta" + " <> " + -4);
		}
		
		// With no sort order, or only the deleted marker, use the default
		String orderBy;
		// The DELETED marker is not a column ordering, so it is replaced by title ascending, just
		// as an empty sort order is.
		if (TextUtils.isEmpty(sortOrder) || DELETED.equalsIgnoreCase(sortOrder)) {
			orderBy = "title asc";
		} else {
			orderBy = sortOrder;
		}
		System.out.println("note sort by " + orderBy);
		
		Cursor c = queryBuilder.query(NotesDB, projection, selection,
				selectionArgs, null, null, orderBy);

		// ---register to watch a content URI for changes---
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}
	

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case Notes:
			count = NotesDB.update(DATABASE_TABLE, values, selection,
					selectionArgs);
			break;
		case Note_ID:
			// The _id clause is built the same way as in delete.
			count = NotesDB.update(DATABASE_TABLE, values,
					"_id"
							+ " = "
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
