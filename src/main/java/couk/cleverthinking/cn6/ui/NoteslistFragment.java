/*
 * Shows the notes of one folder in a list, chosen by the folder id and position passed in the
 * fragment arguments. onCreateView picks one of four setups: peeks, recent, any other negative id
 * as a virtual folder, or a real folder. Each setup builds notesCursorAdapter with no cursor,
 * hooks a click listener that opens the note in OpenNotesActivity, and starts a loader whose id
 * picks the query in onCreateLoader. onLoadFinished then swaps the loaded cursor into that shared
 * adapter. The fid and nids fields must be set before initLoader, because onCreateLoader reads
 * them. Event-bus messages between onResume and onDestroy make the lists refresh.
 */
package couk.cleverthinking.cn6.ui;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingRightInAnimationAdapter;

import couk.cleverthinking.cn6.R;
import couk.cleverthinking.cn6.app.EventBusMessage;
import couk.cleverthinking.cn6.app.MyApp;
import couk.cleverthinking.cn6.app.Statics;
import couk.cleverthinking.cndb.Collection;
import couk.cleverthinking.cndb.DbSchema;
import couk.cleverthinking.cndb.NotesProvider;
import couk.cleverthinking.mylog.MyLog;

import de.greenrobot.event.EventBus;

/**
 * Acts as its own loader callback, so every setup passes this to initLoader and all four loader
 * ids meet in one switch.
 */
public class NoteslistFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{


    public static final String ARG_POSITION = "pos";
    public static final String ARG_FOLDER_ID = "fid";

    /**
     * Columns for plain title lists; "_id" is required because a CursorAdapter takes item ids from
     * it, and those ids reach the click listeners.
     */
    private static final String[] NOTES_PROJECTION = new String[]{
            "_id", "title",
    };
    /**
     * Column order matters: MyPeekSimpleCursorAdapter reads the folder id by index 1.
     */
    private static final String[] PEEKS_PROJECTION = new String[]{
            "_id", "fid", "title", "content",
    };

    /**
     * Distinct ids let onCreateLoader tell apart which query the current setup asked for.
     */
    private static final int LOADER_ID_N = 1;
    private static final int LOADER_ID_PEEK = 2;
    private static final int LOADER_ID_RECENT= 3;
    private static final int LOADER_ID_V = 4;


    View rootView;
    /**
     * Lets the anonymous click listeners reach the fragment as NoteslistFragment.this.fragment.
     */
    Fragment fragment = this;
    private SimpleCursorAdapter notesCursorAdapter;
    /**
     * Kept in a field because onCreateLoader builds the folder selection from it after
     * onCreateView has returned.
     */
    private long fid;
    private boolean isPeeks;
    private ListView notesListview;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    /**
     * Comma-separated note ids copied from a virtual folder's etag and pasted into the LOADER_ID_V
     * selection.
     */
    private String nids;

    public NoteslistFragment() {

    }

  

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notes_in_folder, container, false);
        int pos = getArguments().getInt(ARG_POSITION);
        long fid = getArguments().getLong(ARG_FOLDER_ID);
        this.fid = fid;
        isPeeks =false;

        // The peeks and recent ids are tested before the generic negative test, so only other
        // negative ids are treated as virtual folders.
        if (fid == DbSchema.V_PEEKS_ID){
            isPeeks=true;
            doOnCreateForPeeks(fid, pos, rootView);
            return rootView;
        }
        if (fid == DbSchema.V_RECENT_ID){
            doOnCreateForRecent(fid, pos, rootView);
            return rootView;
        }
        if (fid<0){
            doOnCreateForVirtual(fid, pos, rootView);
            return rootView;
        }
        doOnCreateForFolder(fid, pos,  rootView);


        return rootView;
    }

    /**
     * Re-runs the adapter's current cursor query and redraws. Any exception is printed and
     * ignored, including a NullPointerException when no adapter was built or no cursor has been
     * swapped in yet.
     */
    public void refresh() {
        try{
            notesCursorAdapter.getCursor().requery();
            notesCursorAdapter.notifyDataSetChanged();
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MyLog.d("[NLF149] eventbus bound. see onEventMainThread");
        // Any exception from register is swallowed so that resuming still goes on to refresh.
        try{
            EventBus.getDefault().register(this);
        }catch(Exception e){}
        refresh();
    }

    /**
     * Main thread event listener
     * @param msg ev
     */
    public  void onEventMainThread(EventBusMessage msg) {
        MyLog.i("[NLF164] --- got main thread event ---"+msg.cmd);
        MyApp.globals.refreshCurrentlyDisplayedNotesadapters();
        if (notesCursorAdapter == null) return; // a missing folder, or a virtual one with no hits, has no list
        notesCursorAdapter.notifyDataSetChanged();
        notesListview.requestLayout();
    }

    @Override
    public void onDestroy() {
        try{
            // Unregistering is paired with the registration in onResume; a failure here is ignored
            // so that super.onDestroy still runs.
            EventBus.getDefault().unregister(this);
        }catch(Exception e){}
        super.onDestroy();
    }

    private void doOnCreateForFolder(long fid, int pos, View rootView) {

        Collection fold = MyApp.globals.dbs.fetchCollectionById(fid);

        // With no folder a toast is shown and setup stops, so the adapter stays null and no loader
        // starts.
        if (fold==null) {
            Toast.makeText(getActivity(), R.string.no_folder,Toast.LENGTH_SHORT).show();
            return;
        }

        getActivity().setTitle(fold.getTitle());

         // if colourisation is on, colour wp actionbar with folder colour
        boolean colourise = Statics.getPrefs().getBoolean("colourise", true);
        if (colourise) getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(MyApp.globals.fetchFolderColor(fid)));

        notesListview = (ListView) rootView.findViewById(R.id.notes_in_folder_lv);
        // The fid is passed as a string argument, so folder 42 gives selection "fid = ?" with
        // argument "42".
        Cursor c =  getActivity().getContentResolver().query(NotesProvider.CONTENT_URI,NOTES_PROJECTION, "fid = ?",
                new String[]{""+fid}, null);
        getActivity().startManagingCursor(c);

        String[] from = new String[] {"title"};
        int[] to = new int[] {R.id.text1};


        // The adapter starts with no cursor; rows appear only once the LOADER_ID_N cursor arrives
        // in onLoadFinished.
        notesCursorAdapter = new SimpleCursorAdapter(getActivity(), R.layout.simple_list_item_1, null,
                from, to,0);
        MyApp.globals.setCurrentlyDisplayedNotesAdapter(notesCursorAdapter);



        notesListview.setAdapter(notesCursorAdapter);

        mCallbacks=this;
        // initLoader reuses an existing loader with this id, or else calls onCreateLoader, which
        // reads the fid field set above.
        getLoaderManager().initLoader(LOADER_ID_N, null, mCallbacks);

        // listen to clicks on the notes list
        notesListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("delme", "onitem click with pos = " + position + " id=" + id);
                try{
                    MyApp.globals.addOpenNote(id, NoteslistFragment.this.fragment.getActivity(), 0);
                    getActivity().startActivity(new Intent(getActivity(), OpenNotesActivity.class));
                }catch(Exception e){
                    MyLog.e("[NLF187] Exception opening note "+e );
                    e.printStackTrace();
                }
            }

        });

    }


    private void doOnCreateForPeeks(long fid, int pos, View rootView) {

        getActivity().setTitle(getResources().getString(R.string.peeks));


        // don't colour peeks for now.

        notesListview = (ListView) rootView.findViewById(R.id.notes_in_folder_lv);
        Cursor c =  getActivity().getContentResolver().query(NotesProvider.CONTENT_URI,PEEKS_PROJECTION, "dirtymedia = -2",
                null,"writedate desc");

        getActivity().startManagingCursor(c);

        // Title and content each feed two views in the peek_card layout, so from and to pair up
        // index by index.
        String[] from = new String[] {"title", "content",  "title", "content"};

        int[] to = new int[] {R.id.peekTitle, R.id.peekDescription, R.id.peekTitleE, R.id.peekDescriptionE};


        notesCursorAdapter = new MyPeekSimpleCursorAdapter(getActivity(), R.layout.peek_card, null,
                from, to,0);
        MyApp.globals.setCurrentlyDisplayedNotesAdapter(notesCursorAdapter);



        mCallbacks=this;
        getLoaderManager().initLoader(LOADER_ID_PEEK, null, mCallbacks);


        // wrap the cursor adapter in swing-in animation adapters
        SwingBottomInAnimationAdapter animationAdapter=new SwingBottomInAnimationAdapter(
                new SwingRightInAnimationAdapter(notesCursorAdapter));
        // The outer animation adapter needs the list it is attached to.
        animationAdapter.setAbsListView(notesListview);
        notesListview.setAdapter(animationAdapter);

        // Divider and divider height are cleared so the cards sit with no separator lines.
        notesListview.setDivider(null);
        notesListview.setDividerHeight(0);
        notesListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("delme", "onitem click with pos = " + position + " id=" + id);
                try{
                    MyApp.globals.addOpenNote(id, NoteslistFragment.this.fragment.getActivity(), 0);
                    getActivity().startActivity(new Intent(getActivity(), OpenNotesActivity.class));
                }catch(IllegalArgumentException e){
                    //may as well refresh adapter if this exception occurs
                    MyApp.globals.refreshCurrentlyDisplayedNotesadapters();
                }catch(Exception e){
                    MyLog.e("[NLF247] Exception opening note "+e );
                    e.printStackTrace();
                }
            }

        });



    }

    private void doOnCreateForRecent(long fid, int pos, View rootView) {

            getActivity().setTitle(getResources().getString(R.string.recent));


            // don't colour recent for now.

            notesListview = (ListView) rootView.findViewById(R.id.notes_in_folder_lv);
            // Unlike the loader query, this query has no LIMIT in its sort order.
            Cursor c =  getActivity().getContentResolver().query(NotesProvider.CONTENT_URI,NOTES_PROJECTION,
                    null, null, "writedate DESC");

             getActivity().startManagingCursor(c);

            String[] from = new String[] {"title"};
            int[] to = new int[] {R.id.text1};



            notesCursorAdapter = new SimpleCursorAdapter(getActivity(), R.layout.simple_list_item_1, null,
                    from, to,0);
            MyApp.globals.setCurrentlyDisplayedNotesAdapter(notesCursorAdapter);



         notesListview.setAdapter(notesCursorAdapter);

            mCallbacks=this;
            getLoaderManager().initLoader(LOADER_ID_RECENT, null, mCallbacks);

            notesListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("delme", "onitem click with pos = " + position + " id=" + id);

                        MyApp.globals.addOpenNote(id, NoteslistFragment.this.fragment.getActivity(), 0);
                    getActivity().startActivity(new Intent(getActivity(), OpenNotesActivity.class));


                }

            });



        }

    private void doOnCreateForVirtual(long fid, int pos, View rootView) {


        // Virtual folders are looked up apart from real ones; a missing one throws and aborts view
        // creation, unlike the toast for real folders.
        Collection fold = MyApp.globals.dbs.fetchVirtualById(fid);

        if (fold==null) {
            throw (new IllegalStateException("[NF325] there is an issue that no virtual folder was found for fid="+fid));
        }

        getActivity().setTitle(fold.getTitle());


        // for now don't colourise virtual folders.

        notesListview = (ListView) rootView.findViewById(R.id.notes_in_folder_lv);
        Cursor c =  MyApp.globals.dbs.fetchNotesForVirtualCollection(fid);

        // A null cursor means no search hits; setup stops before any adapter or loader exists,
        // which the null check in onEventMainThread allows for.
        if (c==null) {
            MyLog.w("[NLF322] cursor is null meaning no search hits");
            return;
        }
        Log.d("delme", "count=" + c.getCount());
        getActivity().startManagingCursor(c);

         // Must run before initLoader, since LOADER_ID_V's selection is built from nids.
         nids = fold.getEtag();
        // for vir folders etag is a comma separated list of note ids.




        String[] from = new String[] {"title"};
        int[] to = new int[] {R.id.text1};


        notesCursorAdapter = new SimpleCursorAdapter(getActivity(), R.layout.simple_list_item_1, null,
                from, to,0);

        notesListview.setAdapter(notesCursorAdapter);


        mCallbacks=this;
        getLoaderManager().initLoader(LOADER_ID_V, null, mCallbacks);

        // listen to clicks on the notes list
        notesListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("delme", "onitem click with pos = " + position + " id=" + id);

                MyApp.globals.addOpenNote(id, NoteslistFragment.this.fragment.getActivity(),0);
                getActivity().startActivity(new Intent(getActivity(), OpenNotesActivity.class));

            }

        });


    }

    /**
     * Only the four loader ids above are handled; any other id gets null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Log.d("delme", "in ocl with " + id + " fid=" + fid);
        CursorLoader cl;
        switch (id){
            case LOADER_ID_N:
                cl =  new CursorLoader(getActivity(), NotesProvider.CONTENT_URI,NOTES_PROJECTION, "fid = ?",
                        new String[]{""+fid}, null);
                break;
            case LOADER_ID_V:
                MyLog.d(" in createloader with nids="+nids);
                // The etag list is pasted straight into the SQL text, so an etag of "3,7,12" gives
                // the selection "_id in (3,7,12) " with no arguments.
                cl =  new CursorLoader(getActivity(), NotesProvider.CONTENT_URI,NOTES_PROJECTION, "_id in ("+nids+") "
                        , null, null);
                Log.d("delme","sel= "+cl.getSelection());
                break;
            case LOADER_ID_PEEK:
                cl =  new CursorLoader(getActivity(), NotesProvider.CONTENT_URI,PEEKS_PROJECTION, "dirtymedia = -2"
                        , null, "writedate DESC");

                break;
            case LOADER_ID_RECENT:
                // The LIMIT clause rides on the sort order string, so when the provider appends
                // that to its SQL the list holds at most the 20 most recently written notes.
                cl =  new CursorLoader(getActivity(), NotesProvider.CONTENT_URI,NOTES_PROJECTION, null
                        , null, "writedate DESC LIMIT 20");
                break;

            default:
                cl = null;
        }

        return  cl;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.d("delme", "in olf with loader id"+loader.getId()+ " c="+cursor.getCount());
        // swapCursor replaces the adapter's cursor without closing the old one; the loader owns
        // and closes the cursors it delivers.
        notesCursorAdapter.swapCursor(cursor);
        Log.d("delme" , " adapter count =  "+notesListview.getAdapter().getCount());

     }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes its cursor, so the list never
        // reads a closed cursor.
        notesCursorAdapter.swapCursor(null);
    }


    /**
     * Draws each peek card with a rounded background in the colour of the note's folder.
     */
    public class MyPeekSimpleCursorAdapter extends SimpleCursorAdapter {

        public MyPeekSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

           // super.getView leaves the cursor on this row, so the folder id read below belongs to
           // the card being drawn.
           View v = super.getView(position, convertView, parent);
            int pos=super.getCursor().getPosition();

            // column 1 of the peeks projection is the folder id
            long lfid = super.getCursor().getLong(1);
            int fcol = MyApp.globals.fetchFolderColor(lfid);

            // Moves back to the position recorded before the colour lookup, so the cursor is on
            // this row once getView returns.
            super.getCursor().moveToPosition(pos);

            // Both gradient stops use the same colour, giving a solid fill with 10-pixel corners
            // and a 1-pixel off-black border.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] {fcol,fcol});
            gd.setCornerRadius(10f);

            gd.setStroke(1, getResources().getColor(R.color.offblack));
            v.findViewById(R.id.peekCardInner).setBackgroundDrawable(gd);
            return v;

        }
    }
}
