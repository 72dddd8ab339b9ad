/*
 * Content provider that keeps no data: query and insert return null, delete and update report zero
 * rows, both getType methods return an empty string, and onCreate returns true.
 */
package couk.cleverthinking.zsync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class StubContentProvider extends ContentProvider {

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	public String getType( ) {
		return new String();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	/**
	 * Returning true tells Android the provider started; there is nothing to initialise.
	 */
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query( Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder ) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return new String() ;
	}

}
