/*
 * Shows the notes in MyApp.globals' open-notes list as swipeable pages, with one ViewNoteFragment
 * per note built by the nested pager adapter. Notes join the list from the launch intent's nid
 * extra in onCreate or onNewIntent, and they leave it through the menu's remove, delete and float
 * actions. After each change, after an editor activity returns, or when a sync-complete event
 * arrives, resetSliderView reloads the notes from the database and rebinds the pager. The selected
 * page index is kept in currentNoteIndex and copied into globals by the page listener.
 * doZeroOpenNotes finishes the activity once the list is empty, or before deleting the last note.
 */
package couk.cleverthinking.cn6.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import couk.cleverthinking.cn6.R;
import couk.cleverthinking.cn6.app.EventBusMessage;
import couk.cleverthinking.cn6.app.MyApp;
import couk.cleverthinking.cn6.app.Shortcuts;
import couk.cleverthinking.cn6.app.Statics;
import couk.cleverthinking.cn6.ui.floating.PeekWindow;
import couk.cleverthinking.cndb.AndroidNote;
import couk.cleverthinking.mylog.MyLog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

public class OpenNotesActivity extends FragmentActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Self reference so the anonymous page listener and the deleteNote calls can reach this
     * activity by a short name.
     */
    OpenNotesActivity parent = this;

    int deleteMenuItemIndex;

    private boolean finishing;

    /**
     * Static, so it holds whichever fragment the adapter built last, shared by every instance of
     * this activity.
     */
    public static ViewNoteFragment fragment;
    /**
     * Index of the page last reported by onPageSelected, where -1 means no page has been reported
     * yet; doZeroOpenNotes sets it back to -1 when closing, and it is passed as notepos to the
     * editors and used to re-add a converted note.
     */
    private int currentNoteIndex = -1;
    
    ViewPager mViewPager;
    OpenNotesPagerAdapter mPagerAdapter;
    View contentView;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Runs only on a fresh launch; when the activity is recreated from saved state, the note
        // from the intent is not added again.
        if (savedInstance == null) {
            Bundle bundle = this.getIntent().getExtras();
            if (null != bundle) {
                if (bundle.containsKey("couk.cleverthinking.cn6.nid")) {
                    long nid = bundle.getLong("couk.cleverthinking.cn6.nid");
                    MyLog.d("[ONA82] oncreate called with nid=" + nid);
                    try {
                        // Throws IllegalArgumentException when the note cannot be opened, and the
                        // exception message is shown to the user.
                        MyApp.globals.addOpenNote(nid, this, 0);
                    } catch (IllegalArgumentException e) {
                        Toast.makeText(this, "Problem opening note " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        // The activity is finished and the shortcut that carried this nid is
                        // removed, then return skips the view setup below.
                        finish();
                        Shortcuts.deleteShortCut(this.getIntent(), "" + nid);
                        return;
                    }
                }
            }
        }
        // With count 0 this closes the activity when nothing is open, but finish does not end this
        // method, so the views are still set up.
        doZeroOpenNotes(0);

        setContentView(R.layout.activity_open_notes);

        // The adapter reads the shared open-notes list directly, so the pager shows whatever
        // globals holds at the moment it asks.
        mPagerAdapter = new OpenNotesPagerAdapter(getSupportFragmentManager(), this);
        ActionBar actionBar = getActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        mViewPager = (ViewPager) findViewById(R.id.open_notes_pager);
        mViewPager.setAdapter(mPagerAdapter);
        // true asks for reverse drawing order, so lower-index pages are drawn over higher ones and
        // the left page can slide over the fading right page.
        mViewPager.setPageTransformer(true, new DepthPageTransformer());

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int selected) {
                // Keeps the activity's index and globals' current note in step with the pager; the
                // log line then reads that note back from globals.
                parent.currentNoteIndex = selected;
                MyApp.globals.setCurrentNote(selected);
                MyLog.d("--onPageSelected selected = " + selected + " "
                        + MyApp.globals.getCurrentNote().getTitle() + " " + MyApp.globals.getCurrentNote().getContent());
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });

        SharedPreferences prefs = Statics.getPrefs();
        prefs.registerOnSharedPreferenceChangeListener(this);
    }
    
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    protected void onResume() {
        // Registers for EventBus messages only while the activity is in the foreground, and prints
        // any failure instead of crashing the resume.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * EventBus calls this on the main thread, so it can touch the pager directly; only
     * sync-complete messages cause a refresh.
     */
    public void onEventMainThread(EventBusMessage ebm) {
        MyLog.i("cn6 ona --- got event ---" + ebm);
        if (ebm.cmd == EventBusMessage.Cmds.SYNC_COMPLETE || ebm.cmd == EventBusMessage.Cmds.SYNC_COMPLETE) {
            // just redo slider view
            resetSliderView();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Runs when the activity is already alive and receives another launch intent that carries
        // a nid.
        MyLog.d("[ONA156] in onNewIntent");
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            if (bundle.containsKey("couk.cleverthinking.cn6.nid")) {
                long nid = bundle.getLong("couk.cleverthinking.cn6.nid");
                MyLog.d("[ONA161] activity invoked with nid=" + nid);
                try {
                    MyApp.globals.addOpenNote(nid, this, 0);
                } catch (IllegalArgumentException e) { // as in onCreate, but the open notes stay
                    Toast.makeText(this, "Problem opening note " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    Shortcuts.deleteShortCut(intent, "" + nid);
                    return;
                }
                // Rebinds the pager so the page for the added note appears.
                resetSliderView();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.opennotes_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // this is called just before options menu is displayed

        if (MyApp.globals.syncConfigured()) {
            // The deletion style comes from syncdeletions2 and defaults to 2: 2 shows both delete
            // items, b shows only the syncing one, and l shows only the local one; any other value
            // leaves the visibility set by the menu XML.
            SharedPreferences prefs = Statics.getPrefs();
            String defaultDeletion = prefs.getString("syncdeletions2", "2");
            if (defaultDeletion.equalsIgnoreCase("2")) {
                menu.findItem(R.id.action_delete_note_nosync).setVisible(true);
                menu.findItem(R.id.action_delete_note_sync).setVisible(true);
            }
            if (defaultDeletion.equalsIgnoreCase("b")) {
                menu.findItem(R.id.action_delete_note_nosync).setVisible(false);
                menu.findItem(R.id.action_delete_note_sync).setVisible(true);
            }
            if (defaultDeletion.equalsIgnoreCase("l")) {
                menu.findItem(R.id.action_delete_note_nosync).setVisible(true);
                menu.findItem(R.id.action_delete_note_sync).setVisible(false);
            }
        } else {
            // When sync is not configured, only the non-syncing delete item can show, and its
            // visibility stays as inflated.
            menu.findItem(R.id.action_delete_note_sync).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Looks up the note on the visible page before the switch, because most of the actions
        // below work on it.
        AndroidNote note = MyApp.globals.getNoteByIndex(mViewPager.getCurrentItem());
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.action_settings: {
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            }
            case R.id.action_fontsize: {
                // show the panel
                View content = findViewById(R.id.open_notes_pager)
                        .findViewWithTag("noteview" + mViewPager.getCurrentItem());
                // Relies on each page's root view carrying the tag noteview plus its index, e.g.
                // noteview2 for the third page; the font panel inside that view is made visible.
                View fontpanel = content.findViewById(R.id.fontsizepanel);
                fontpanel.setVisibility(View.VISIBLE);
                return true;
            }
            case R.id.action_remove: {
                // remove from open notes
                MyApp.globals.removeOpenNote(mViewPager.getCurrentItem());
                // Rebinds the pager so the removed page disappears; if the list is now empty,
                // getCount closes the activity.
                resetSliderView();
                return true;
            }
            case R.id.action_delete_note_nosync: {
                // delete without syncing the deletion
                doZeroOpenNotes(1);
                // The doZeroOpenNotes(1) call above finishes the activity when this is the only
                // open note; the third argument false keeps the deletion local, unlike the true in
                // the syncing variant.
                MyApp.globals.deleteNote(note, parent, false, true);
                resetSliderView();
                return true;
            }
            case R.id.action_delete_note_sync: {
                // delete with syncing the deletion
                doZeroOpenNotes(1);
                MyApp.globals.deleteNote(note, parent, true, true);
                resetSliderView();
                return true;
            }
            case R.id.action_rename: {
                // For a read-only note the user gets a toast, and the event still counts as
                // handled.
                if (note.isEditable() != true) {
                    Toast.makeText(this, R.string.noteditable, Toast.LENGTH_SHORT).show();
                    return true;
                }
                // displays rename popup
                Intent intent = new Intent(this, NewnoteActivity.class);
                intent.putExtra("renameonly", true);
                intent.putExtra("NID", note.get_id());
                intent.putExtra("notepos", currentNoteIndex);
                // The result comes back to onActivityResult, which refreshes the pages so the new
                // title shows.
                startActivityForResult(intent, Statics.IAC_NEWNOTE);
                return true;
            }
            case R.id.action_edit: {
                if (note.isEditable() != true) {
                    Toast.makeText(this, R.string.noteditable, Toast.LENGTH_SHORT).show();
                    return true;
                }
                // Peek notes go to the simple editor with only their id; other notes go to the
                // HTML editor, which also receives the title and content as extras.
                if (note.isPeek()) {
                    // editing to the peek can be done by the simple editor
                    Intent intent = new Intent(this, NewnoteActivity.class);
                    intent.putExtra("NID", note.get_id());
                    intent.putExtra("notepos", currentNoteIndex);
                    startActivityForResult(intent, Statics.IAC_NEWNOTE);
                } else {
                    // other notes are edited in the html editor
                    Intent intent = new Intent(this, WebviewEditorActivity.class);
                    intent.putExtra("title", note.getTitle());
                    intent.putExtra("notepos", currentNoteIndex);
                    intent.putExtra("NID", note.get_id());
                    intent.putExtra("content", note.getContent());
                    startActivityForResult(intent, Statics.IAC_WEBVIEW_EDIT);
                }
                return true;
            }
            case R.id.action_open_in_float: {
                // displays the same note in a floating window
                // then remove from opennotes
                int widgetId = (int) (System.currentTimeMillis() % 9999999);
                // The widget id is the current time in milliseconds modulo 9999999, so it lies
                // between 0 and 9999998 and fits an int; after the note opens in a floating
                // window, its page is removed.
                PeekWindow.show(MyApp.getContext(), PeekWindow.class, widgetId, note);
                MyApp.globals.removeOpenNote(mViewPager.getCurrentItem());
                resetSliderView();

                return true;
            }

            case R.id.action_convert_to_fn: {
                // remove from open notes, promote peek to fn, add it back to open notes
                MyApp.globals.removeOpenNote(mViewPager.getCurrentItem());
                // The note is removed by pager position, converted, then re-added at
                // currentNoteIndex; the pager is not reset here, and only the options menu is
                // rebuilt through invalidateOptionsMenu.
                MyApp.globals.convertPeek2Fn(note);
                MyApp.globals.addOpenNote(note, currentNoteIndex);
                invalidateOptionsMenu();
                return true;
            }

            case R.id.action_bookmark: {
                // add shortcut
                Shortcuts.setupShortcut(Shortcuts.buildOpenNoteShortcutIntent(note.get_id()), note.getTitle(), R.drawable.bookmarkpad);
                return true;
            }

            case R.id.action_new: {
                Intent i = new Intent(this, NewnoteActivity.class);
                // A new note carries no NID extra; its result also triggers a refresh in
                // onActivityResult.
                startActivityForResult(i, Statics.IAC_NEWNOTE);
                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Reloads each open note from the database by its id so that renames and edits show, writing
     * each fresh note back at the same index of the list from getOpenNotesAsList, then rebinds the
     * adapter.
     */
    private void resetSliderView() {
        try {
            // easy way to deal with renaming and other items is to refresh them
            List<AndroidNote> allNotes = MyApp.globals.getOpenNotesAsList();
            int mycnt = 0;
            for (AndroidNote n : allNotes) {
                allNotes.set(mycnt, MyApp.globals.dbs.fetchNoteById(n.get_id()));
                mycnt++;
            }
            // The index is saved because reattaching the adapter can move the pager; it is written
            // back afterwards and the page is selected again when it is not -1.
            int current = currentNoteIndex;

            mPagerAdapter.notifyDataSetChanged();
            mViewPager.invalidate();
            mViewPager.setAdapter(mPagerAdapter);
            currentNoteIndex = current;
            if (current > -1) mViewPager.setCurrentItem(current);
        } catch (Exception e) {
            // Any exception is logged, and the pager keeps whatever state it had reached.
            MyLog.e("[ONA407] exception resetting open notes view " + e, e);
        }
    }


    /**
     * Finishes when the open-notes list has exactly count entries: 0 (from onCreate and getCount)
     * means nothing is open, and 1 (before a delete) means the note being deleted is the last one.
     */
    protected void doZeroOpenNotes(int count) {
        if (MyApp.globals.getOpenNotesAsList().size() == count) {
            // close this activity when no open notes remain
            currentNoteIndex = -1;
            if (!finishing) {
                finishing = true;
            }
            this.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("delme", "CDA onActivityResulti (check req and decide if we need to save the note) " + requestCode);
        // Both editor request codes refresh the pages; resultCode and data are not checked, so a
        // cancelled edit still causes a reload.
        if (requestCode == Statics.IAC_NEWNOTE) {
            // edited in simple editor
            resetSliderView();
        }
        if (requestCode == Statics.IAC_WEBVIEW_EDIT) {
            // edited in html editor
            resetSliderView();
        }
    }

    /**
     * A {@link FragmentStatePagerAdapter} that builds one ViewNoteFragment per note
     * in the open-notes list of MyApp.globals.
     */
    public static class OpenNotesPagerAdapter extends FragmentStatePagerAdapter {
        OpenNotesActivity parent;

        public OpenNotesPagerAdapter(FragmentManager fm, OpenNotesActivity parent) {
            super(fm);
            this.parent = parent;
        }

        @Override
        public Fragment getItem(int i) {
            MyLog.d("---in getItem " + i + " with size " + MyApp.globals.getOpenNotesAsList().size());
            AndroidNote note = MyApp.globals.getOpenNotesAsList().get(i);
            // Each call builds a new fragment whose arguments hold the serialised note, its src
            // and its folder's colour; position is set directly on the fragment.
            fragment = new ViewNoteFragment();
            fragment.position = i;
            Bundle args = new Bundle();
            // The cast throws ClassCastException if the note object is not Serializable.
            args.putSerializable("serialisedNote", (Serializable) note);
            args.putString("src", note.getSrc());
            args.putInt("fcolor", MyApp.globals.fetchFolderColor(note.getFid()));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Each time the pager asks for the count, an empty list also closes the activity.
            parent.doZeroOpenNotes(0);
            return MyApp.globals.getOpenNotesAsList().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The page title is the title of the note at that index.
            return MyApp.globals.getOpenNotesAsList().get(position).getTitle();
        }
    }

    public class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.5f;

        /**
         * position is the page's offset from the centre in page widths, negative to the left; left
         * and centre pages keep the normal slide, while a page on the right stays in place and
         * shrinks and fades.
         */
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1f);
                view.setScaleY(1f);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);
                // Translating by minus position widths cancels the pager's slide, so the page
                // stays put under the incoming one; e.g. position 0.5 gives alpha 0.5, a
                // translation of minus half a width, and scale 0.5 + 0.5 × 0.5 = 0.75.
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);


            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    @Override
    public void onStop() {
        try {
            // A second unregister after onPause; the empty catch ignores any failure.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
        super.onStop();
    }

    public class ZoomOutPageTransformerZ implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        /**
         * Pages within one width of the centre shrink to no less than 0.85 and fade to no less
         * than 0.5 alpha while being pulled toward the centre; e.g. position 0.1 gives scale 0.9,
         * a translation of minus 0.05 width plus 0.025 height, and alpha 0.5 + (0.9 − 0.85) / 0.15
         * × 0.5 ≈ 0.67.
         */
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
}
