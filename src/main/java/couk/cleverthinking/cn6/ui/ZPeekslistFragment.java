/*
 * Lists the titles of notes in one folder, loaded through a CursorLoader on NotesProvider filtered
 * by the folder id. onCreateView chooses between three cases: the peeks collection (newest write
 * date first), an ordinary folder, or any other negative id (an empty layout). Both setup methods
 * set the activity title and action bar colour and create the adapter with no cursor. They then
 * start loader LOADER_ID_N, whose onLoadFinished swaps the cursor into the adapter and whose
 * onLoaderReset swaps it out. Tapping a row adds that note to the open notes and starts
 * OpenNotesActivity.
 */
package couk.cleverthinking.cn6.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import couk.cleverthinking.cn6.R;
import couk.cleverthinking.cn6.app.MyApp;
import couk.cleverthinking.cn6.app.Statics;
import couk.cleverthinking.cndb.Collection;
import couk.cleverthinking.cndb.DbSchema;
import couk.cleverthinking.cndb.NotesProvider;
import couk.cleverthinking.cndb.VirtualCollectionsProvider;

public class ZPeekslistFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	View rootView;
	/**
	 * Folder id from the arguments; onCreateLoader binds it as the "fid = ?" selection argument,
	 * so it must be set before initLoader.
	 */
	private long fid;
	private ListView notesListview;
	private SimpleCursorAdapter mAdapterVirtual;
	private SimpleCursorAdapter notesCursorAdapter;
	public static final String ARG_POSITION = "pos";
	public static final String ARG_FOLDER_ID = "fid";

	/**
	 * Shared by the direct queries and both loaders; "_id" is needed because SimpleCursorAdapter
	 * requires that column, and it supplies the id passed to the click listener.
	 */
	private static final String[] PROJECTION = new String[] { "_id",
			"title", "content" }; // the peeks adapter also reads content

	// Identifies a particular Loader being used in this component
	private static final int LOADER_ID_N = 1;
	private static final int LOADER_ID_V = 2;
	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
	/**
	 * Chooses the "writedate desc" order in onCreateLoader; it is set before doOnCreateForPeeks
	 * starts the loader.
	 */
	private boolean isPeeks = false;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_notes_in_folder,
				container, false);
		int pos = getArguments().getInt(ARG_POSITION);
		fid = getArguments().getLong(ARG_FOLDER_ID);
		// The peeks id is tested before the negative check, so peeks are handled even if their id
		// is negative; any other negative id falls through to a bare layout.
		if (fid == DbSchema.V_PEEKS_ID) {
			isPeeks = true;
			doOnCreateForPeeks(fid, pos, rootView);
		} else if (fid < 0) {
			// No adapter is created here, so refresh then throws inside its try and only prints
			// the trace.
			return rootView;
		} else {
			// a folder listview
			doOnCreateForFolder(fid, pos, rootView);
		}

		return rootView;
	}

	/**
	 * Re-runs the adapter's current cursor query and tells the list its data changed; any
	 * exception, including a missing adapter or cursor, is printed and ignored.
	 */
	public void refresh() {
		try {
			notesCursorAdapter.getCursor().requery();
			notesCursorAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void doOnCreateForFolder(long fid, int pos, View rootView) {

		// The folder row supplies the activity title, and fetchFolderColor supplies the action bar
		// colour when colourising is on.
		Collection f = MyApp.globals.dbs.fetchCollectionById(fid);

		getActivity().setTitle(f.getTitle());
		if(Statics.getPrefs().getBoolean("colourise", true))
		{
			getActivity().getActionBar().setBackgroundDrawable(
					new ColorDrawable(MyApp.globals.fetchFolderColor(fid)));
		}
		notesListview = (ListView) rootView
				.findViewById(R.id.notes_in_folder_lv);

		// The long fid is turned into a string because selection arguments are strings.
		Cursor notesCursor = getActivity().getContentResolver().query(
				NotesProvider.CONTENT_URI, PROJECTION,
				"fid = ?",
				new String[] { fid + "" }, null);

		getActivity().startManagingCursor(notesCursor);
		// Each row shows only the title, in the single text1 view of the stock list item.
		String[] dbColumns = new String[] { "title" };
		int[] androidLayoutIds = new int[] { android.R.id.text1 };

		// the cursor is null for now, the loader swaps it in onLoadFinished()
		notesCursorAdapter = new SimpleCursorAdapter(getActivity(),
				android.R.layout.simple_list_item_1, null, dbColumns,
				androidLayoutIds, 0);

		notesListview.setAdapter(notesCursorAdapter);

		// Prepare the loader. Either re-connect with an existing one, or start a new one.
		mCallbacks = this;
		getLoaderManager().initLoader(LOADER_ID_N, null, mCallbacks);

		// The activity is captured at setup for addOpenNote, while the Intent uses getActivity()
		// at click time.
		final Activity activity = getActivity();
		notesListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Log.d("delme", "onitem click with pos = " + position  + " id=" + id);
				// The id is the row's "_id" value from the cursor, passed on as the note id.
				MyApp.globals.addOpenNote(id,
						activity, 0);
				getActivity().startActivity(
						new Intent(getActivity(),
								OpenNotesActivity.class));
			}

		});

	}

	/**
	 * Same setup as doOnCreateForFolder, except that the direct query sorts by newest write date
	 * and content is listed among the adapter's columns.
	 */
	private void doOnCreateForPeeks(long fid, int pos, View rootView) {
		Collection f = MyApp.globals.dbs.fetchCollectionById(fid);

		getActivity().setTitle(f.getTitle());
		if(Statics.getPrefs().getBoolean("colourise", true))
		{
			getActivity().getActionBar().setBackgroundDrawable(
					new ColorDrawable(MyApp.globals.fetchFolderColor(fid)));
		}
		notesListview = (ListView) rootView
				.findViewById(R.id.notes_in_folder_lv);

		Cursor notesCursor = getActivity().getContentResolver().query(
				NotesProvider.CONTENT_URI, PROJECTION,
				"fid = ?",
				new String[] { fid + "" }, "writedate desc");

		getActivity().startManagingCursor(notesCursor);
		String[] dbColumns = new String[] { "title", "content" };
		int[] androidLayoutIds = new int[] { android.R.id.text1 };

		notesCursorAdapter = new SimpleCursorAdapter(getActivity(),
				android.R.layout.simple_list_item_1, null, dbColumns,
				androidLayoutIds, 0);

		notesListview.setAdapter(notesCursorAdapter);

		// Prepare the loader. Either re-connect with an existing one, or start a new one.
		mCallbacks = this;
		getLoaderManager().initLoader(LOADER_ID_N, null, mCallbacks);

		final Activity activity = getActivity();
		notesListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Log.d("delme", "onitem click with pos = " + position  + " id=" + id);
				MyApp.globals.addOpenNote(id, activity, 0);
				getActivity().startActivity(
						new Intent(getActivity(),
								OpenNotesActivity.class));
			}
		});
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// LOADER_ID_N loads the folder's notes, sorted only for peeks; LOADER_ID_V loads every
		// virtual collection row by newest write date; any other id returns null.
		Log.d("delme", "in ocl with " + id + " fid=" + fid);
		// Now create and return a CursorLoader that will take care of creating a Cursor
		// for the data being displayed.
		CursorLoader cl = null;
		switch (id) {
		case LOADER_ID_N:
			cl = new CursorLoader(getActivity(), NotesProvider.CONTENT_URI, PROJECTION,
					"fid = ?",
					new String[] { fid + "" }, isPeeks ? "writedate desc" : null);
			break;
		case LOADER_ID_V:
			cl = new CursorLoader(getActivity(), VirtualCollectionsProvider.CONTENT_URI,
					PROJECTION,
					null, null, "writedate desc");
			break;
		}
		return cl;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The logging assumes the loader delivered a non-null cursor.
		Log.d("delme", "in olf with " + loader.getId() + " c=" + data.getCount());
		switch (loader.getId()) {
		case LOADER_ID_N:
			// Swap the new cursor in.
			// (The framework will take care of closing the
			// old cursor once we return.)
			notesCursorAdapter.swapCursor(data);
			break;
		case LOADER_ID_V:
			mAdapterVirtual.swapCursor(data);
			break;
		}
		// Counts through the list's own adapter, which for LOADER_ID_N is notesCursorAdapter.
		Log.d("delme", " adapter count =  " + notesListview.getAdapter().getCount());
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed.  We need to make sure we are no
		// longer using it.
		switch (loader.getId()) {
		case LOADER_ID_N:
			// Swapping in null drops the adapter's reference before the framework closes the old
			// cursor.
			notesCursorAdapter.swapCursor(null);
			break;
		case LOADER_ID_V:
			mAdapterVirtual.swapCursor(null);
			break;
		}
	}

}
