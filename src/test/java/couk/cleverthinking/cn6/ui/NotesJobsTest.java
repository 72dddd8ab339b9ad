/*
 * Robolectric tests of writing and reading notes through NewnoteActivity's form,
 * WebviewEditorActivity's page, OpenNotesActivity's pager and launcher bookmarks. Notes are
 * inserted straight into DbStorageAdapter and opened by tapping them in MainActivity's Recent
 * list. The activity a screen starts is built from the recorded intent, and its result is fed back
 * with receiveResult, so each chain runs as the system would run it. The editor page's JavaScript
 * does not run; the tests call the page's bridge object directly to hand over HTML and trigger the
 * save. Results are read from the database, the NotesProvider content URI, MyApp.globals' open
 * notes, the shared preferences and the broadcast intents.
 */
package couk.cleverthinking.cn6.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import couk.cleverthinking.cn6.R;
import couk.cleverthinking.cn6.app.MyApp;
import couk.cleverthinking.cn6.app.Statics;
import couk.cleverthinking.cndb.AndroidNote;
import couk.cleverthinking.cndb.CleverNote;
import couk.cleverthinking.cndb.DbStorageAdapter;
import couk.cleverthinking.cndb.ImageNote;
import couk.cleverthinking.cndb.NotesProvider;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Writing and reading notes (new quick/full note, open, rename/edit, delete+undo, convert, bookmarks). */
@RunWith(RobolectricTestRunner.class)
public class NotesJobsTest {

    /**
     * The app's storage adapter, shared with the activities, so direct inserts are what they load.
     */
    DbStorageAdapter dbs;

    /** FreshApp (robolectric.properties) starts each test on fresh files and statics */
    @Before
    public void setUp() {
        // Granted before any activity in the test is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        dbs = MyApp.globals.dbs;
    }

    /**
     * Runs only what is already posted to the main looper; it does not wait for background
     * loaders.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Queries the provider with the given selection and arguments and collects the title column; a
     * null selection returns every note.
     */
    private List<String> titles(String where, String... args) {
        List<String> t = new ArrayList<>();
        Cursor c = MyApp.getContext().getContentResolver().query(NotesProvider.CONTENT_URI, null, where, args, null);
        while (c.moveToNext()) {
            t.add(c.getString(c.getColumnIndex("title")));
        }
        c.close();
        return t;
    }

    private long folder(String title) {
        // Creates the folder through the app's new-folder path and finds it again by title to
        // learn its id.
        MyApp.globals.doNewFolder(title);
        return dbs.fetchCollectionByTitle(title, false, false).get_id();
    }

    /** job 1: main screen's New opens the form; a quick note with a typed tag and a folder is saved; empty title saves nothing */
    @Test
    public void newQuickNoteFromMainScreen() {
        long fid = folder("Projects");
        // Built directly, without going through LaunchActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_new);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // New starts the note form for result with request code 222.
        assertEquals(222, started.requestCode);
        NewnoteActivity form = Robolectric.buildActivity(NewnoteActivity.class, started.intent).setup().get();
        EditText title = (EditText) form.findViewById(R.id.title);
        // Counted before the empty-title attempt, to prove that attempt writes no row.
        int notesBefore = titles(null).size();

        // Accepting with an empty title sets the required-field error, keeps the form open and
        // adds no note.
        shadowOf(form).clickMenuItem(R.id.action_navigation_accept);
        assertEquals(form.getString(R.string.error_field_required), title.getError());
        assertFalse(form.isFinishing());
        assertEquals(notesBefore, titles(null).size());

        form.findViewById(R.id.bq).performClick();
        title.setText("Shopping");
        ((EditText) form.findViewById(R.id.notecontent)).setText("milk\neggs");
        form.findViewById(R.id.tags_spinner).performClick(); // the tag list: tick the first-run notes' tag
        AlertDialog tags = ShadowAlertDialog.getLatestAlertDialog();
        // The first tag offered is "cnandroid", the tag of the first-run notes.
        assertEquals("cnandroid", shadowOf(tags).getItems()[0].toString());
        shadowOf(tags).clickOnItem(0);
        tags.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((EditText) form.findViewById(R.id.newtag)).setText("work,");
        // Picks the spinner entry whose value is the folder id; the idle lets the selection
        // callback run before accepting.
        NewnoteActivity.selectSpinnerItemByValue((Spinner) form.findViewById(R.id.folders_spinner), fid);
        idle();
        shadowOf(form).clickMenuItem(R.id.action_navigation_accept);

        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The new note is found by the same selection that convertQuickToFullNote uses to check a
        // note has left Quick notes.
        assertTrue(titles("dirtymedia = -2").contains("Shopping"));
        assertEquals(List.of("Shopping"), titles("fid = ?", "" + fid));
        // The saved note is the first open note in MyApp.globals, read back from the database by
        // its id.
        AndroidNote saved = dbs.fetchNoteById(MyApp.globals.getNoteByIndex(0).get_id());
        assertEquals("milk\neggs", saved.getContent());
        assertEquals(List.of("cnandroid", "work"), saved.getTags());
    }

    /** job 2: a full note continues into the editor page; the page's save (played through its bridge) stores the HTML; 223 comes back */
    @Test
    public void newFullNoteThroughEditorPage() throws Exception {
        NewnoteActivity form = Robolectric.buildActivity(NewnoteActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.title)).setText("Plan");
        // Accepting this form, filled with only a title, starts the editor page for result with
        // request code 223.
        shadowOf(form).clickMenuItem(R.id.action_navigation_accept);
        IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(223, started.requestCode);
        assertEquals(WebviewEditorActivity.class.getName(), started.intent.getComponent().getClassName());

        WebviewEditorActivity editor = Robolectric.buildActivity(WebviewEditorActivity.class, started.intent).setup().get();
        WebView wv = (WebView) editor.findViewById(R.id.webView1);
        String page = shadowOf(wv).getLastLoadedUrl();
        // Strips the asset URL prefix and opens the file, so the test fails if the page the editor
        // loads is missing from assets.
        editor.getAssets().open(page.replace("file:///android_asset/", "")).close();
        shadowOf(editor).clickMenuItem(R.id.action_navigation_accept);
        // Accepting in the editor loads javascript:doClosingView() into the web view, which the
        // test then plays by hand.
        assertEquals("javascript:doClosingView()", shadowOf(wv).getLastLoadedUrl());

        // the page's doClosingView(): hand the edited HTML to setText, then callDoSavePart2
        WebviewEditorActivity.JavascriptObject bridge = (WebviewEditorActivity.JavascriptObject) shadowOf(wv).getJavascriptInterface("injectedObject");
        // A new full note starts with three line breaks as its HTML.
        assertEquals("<br/><br/><br/>", bridge.getText());
        bridge.setText("<b>Plan</b><br/>step 1");
        bridge.callDoSavePart2();

        assertTrue(editor.isFinishing());
        assertEquals(223, shadowOf(editor).getResultCode());
        // The NID extra on the editor's intent holds the new note's id.
        long nid = started.intent.getLongExtra("NID", -1);
        assertEquals("<b>Plan</b><br/>step 1", dbs.fetchNoteById(nid).getContent());
        // The note saved through the editor page is not a quick note.
        assertFalse(dbs.fetchNoteById(nid).isPeek());

        // The form passes the editor's 223 result and the same NID on to its own caller, then
        // finishes.
        shadowOf(form).receiveResult(started.intent, 223, shadowOf(editor).getResultIntent());
        assertEquals(223, shadowOf(form).getResultCode());
        assertEquals(nid, shadowOf(form).getResultIntent().getLongExtra("NID", -1));
        assertTrue(form.isFinishing());
    }

    private long unfiled() {
        // Unfiled is found by its translated title, the same string the app uses.
        return dbs.fetchCollectionByTitle(MyApp.getContext().getString(R.string.unfiled), false, false).get_id();
    }

    /** a note as NewnoteActivity leaves it (Drive id "") in the Unfiled folder */
    private long note(String title, String content, boolean peek) {
        CleverNote n = new CleverNote();
        n.setTitle(title);
        n.setContent(content);
        n.setPeek(peek);
        n.setId("");
        n.setFid(unfiled());
        return dbs.insertNote(n);
    }

    /** taps each note in the main screen's Recent list, then starts the activity the taps asked for */
    private OpenNotesActivity tapInRecent(long... nids) throws Exception {
        // Clicks row 0 of the virtual-folder list with id -1 to show Recent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.left_drawer_list_vfolder)).performItemClick(null, 0, -1);
        idle();
        ListView list = (ListView) main.findViewById(R.id.notes_in_folder_lv);
        // Waits up to 250 rounds of 20 ms, five seconds, for the first row.
        for (int i = 0; i < 250 && list.getAdapter().getCount() == 0; i++) { // it fills from a loader off the main thread
            Thread.sleep(20);
            idle();
        }
        // Taps by matching item ids; the last note tapped becomes page 0, so tapInRecent(image,
        // full, quick) gives quick, full, image.
        for (long nid : nids) {
            for (int p = 0; p < list.getAdapter().getCount(); p++) {
                if (list.getAdapter().getItemId(p) == nid) {
                    list.performItemClick(null, p, nid);
                }
            }
        }
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenNotesActivity.class.getName(), started.getComponent().getClassName());
        // The pager activity is built from the intent the taps started.
        return Robolectric.buildActivity(OpenNotesActivity.class, started).setup().get();
    }

    private static View page(OpenNotesActivity ona, int i) {
        idle();
        // Pages are found by their "noteview" tag plus the index, after an idle so they are laid
        // out.
        return ona.findViewById(R.id.open_notes_pager).findViewWithTag("noteview" + i);
    }

    private static ViewPager pager(OpenNotesActivity ona) {
        return (ViewPager) ona.findViewById(R.id.open_notes_pager);
    }

    /** job 3: tapped notes open in the pager (quick as text, full as HTML, image from its file); close; font-size panel prefs */
    @Test
    public void openNotesPagerCloseAndFontPanel() throws Exception {
        long quick = note("Quick", "a\nb", true);
        long full = note("Full", "<i>html</i> 100% #1", false);
        ImageNote img = new ImageNote();
        img.setTitle("Pic");
        img.setSrc("pic.png");
        img.setFid(unfiled());
        new File(dbs.filesDir, "pic.png").createNewFile();
        long image = dbs.insertNote(img);

        OpenNotesActivity ona = tapInRecent(image, full, quick);
        assertEquals(3, pager(ona).getAdapter().getCount());
        View q = page(ona, 0);
        assertEquals("a\nb", ((TextView) q.findViewById(R.id.contentTextView)).getText().toString());
        // A quick note shows its text in the text view with the web view gone.
        assertEquals(View.GONE, q.findViewById(R.id.contentWebView).getVisibility());

        shadowOf(ona).clickMenuItem(R.id.action_fontsize);
        assertEquals(View.VISIBLE, q.findViewById(R.id.fontsizepanel).getVisibility());
        ((SeekBar) q.findViewById(R.id.fontSize_sb)).setProgress(20);
        // Progress 20 gives a text size of 25 in this environment, applied as soon as the bar
        // moves.
        assertEquals(25f, ((TextView) q.findViewById(R.id.contentTextView)).getTextSize(), 0);
        q.findViewById(R.id.fontsave).performClick();
        // Saving stores the quick-note bar position under fontsize.
        assertEquals(20, Statics.getPrefs().getInt("fontsize", 0));

        pager(ona).setCurrentItem(1);
        View f = page(ona, 1);
        WebView fw = (WebView) f.findViewById(R.id.contentWebView);
        // The full note's HTML goes to loadDataWithBaseURL with its "%" and "#" kept as written.
        assertTrue(shadowOf(fw).getLastLoadDataWithBaseURL().data.contains("<i>html</i> 100% #1"));
        shadowOf(ona).clickMenuItem(R.id.action_fontsize);
        ((SeekBar) f.findViewById(R.id.fontSize_sb)).setProgress(7);
        f.findViewById(R.id.fontsave).performClick();
        // For an HTML page, saving stores the bar position under seekbarpos along with a
        // webviewzoom value.
        assertEquals(7, Statics.getPrefs().getInt("seekbarpos", 0));
        assertTrue(Statics.getPrefs().contains("webviewzoom"));

        pager(ona).setCurrentItem(2);
        WebView iw = (WebView) page(ona, 2).findViewById(R.id.imageView1);
        // The image page is a web view whose loaded HTML refers to the image file name.
        assertTrue(shadowOf(iw).getLastLoadDataWithBaseURL().data.contains("pic.png"));

        // Remove closes only the current page while others remain; removing the last one empties
        // the open notes and finishes the activity.
        shadowOf(ona).clickMenuItem(R.id.action_remove);
        assertEquals(2, pager(ona).getAdapter().getCount());
        assertFalse(ona.isFinishing());
        shadowOf(ona).clickMenuItem(R.id.action_remove);
        shadowOf(ona).clickMenuItem(R.id.action_remove);
        assertTrue(MyApp.globals.getOpenNotesAsList().isEmpty());
        assertTrue(ona.isFinishing());
        // reopened, the quick note shows at the saved size and the bar stands where it was
        View again = page(tapInRecent(quick), 0);
        assertEquals(25f, ((TextView) again.findViewById(R.id.contentTextView)).getTextSize(), 0);
        assertEquals(20, ((SeekBar) again.findViewById(R.id.fontSize_sb)).getProgress());
    }

    /** job 4: rename (title only) and edit (quick in the form, full in the editor page) update the note and the pager */
    @Test
    public void renameAndEditUpdateNoteAndPager() throws Exception {
        long quick = note("Quick", "old text", true);
        long full = note("Full", "<p>old</p>", false);
        // Tapped full then quick, so the quick note is page 0 and the full note page 1.
        OpenNotesActivity ona = tapInRecent(full, quick);

        shadowOf(ona).clickMenuItem(R.id.action_rename);
        IntentForResult r = shadowOf(ona).getNextStartedActivityForResult();
        NewnoteActivity form = Robolectric.buildActivity(NewnoteActivity.class, r.intent).setup().get();
        ((EditText) form.findViewById(R.id.title)).setText("Renamed");
        shadowOf(form).clickMenuItem(R.id.action_navigation_accept);
        // The form's result is delivered with RESULT_OK and no data, and the pager's page title
        // already reads the new title.
        shadowOf(ona).receiveResult(r.intent, Activity.RESULT_OK, null);
        assertEquals("Renamed", pager(ona).getAdapter().getPageTitle(0));
        // Renaming changes only the title; the content stays as it was.
        assertEquals("old text", dbs.fetchNoteById(quick).getContent());

        shadowOf(ona).clickMenuItem(R.id.action_edit);
        r = shadowOf(ona).getNextStartedActivityForResult();
        form = Robolectric.buildActivity(NewnoteActivity.class, r.intent).setup().get();
        EditText content = (EditText) form.findViewById(R.id.notecontent);
        // The edit form opens prefilled with the quick note's current text.
        assertEquals("old text", content.getText().toString());
        content.setText("new text");
        shadowOf(form).clickMenuItem(R.id.action_navigation_accept);
        shadowOf(ona).receiveResult(r.intent, Activity.RESULT_OK, null);
        assertEquals("new text", ((TextView) page(ona, 0).findViewById(R.id.contentTextView)).getText().toString());
        // Editing the content keeps the title from the earlier rename.
        assertEquals("Renamed", dbs.fetchNoteById(quick).getTitle());

        pager(ona).setCurrentItem(1);
        shadowOf(ona).clickMenuItem(R.id.action_edit);
        r = shadowOf(ona).getNextStartedActivityForResult();
        assertEquals(WebviewEditorActivity.class.getName(), r.intent.getComponent().getClassName());
        WebviewEditorActivity editor = Robolectric.buildActivity(WebviewEditorActivity.class, r.intent).setup().get();
        WebviewEditorActivity.JavascriptObject bridge = (WebviewEditorActivity.JavascriptObject)
                shadowOf((WebView) editor.findViewById(R.id.webView1)).getJavascriptInterface("injectedObject");
        // For a full note, edit opens the editor page, whose bridge starts with the note's current
        // HTML.
        assertEquals("<p>old</p>", bridge.getText());
        bridge.setText("<p>new</p>");
        bridge.callDoSavePart2();
        // Feeding the editor's 223 result back makes the pager reload the page with the saved
        // HTML.
        shadowOf(ona).receiveResult(r.intent, 223, shadowOf(editor).getResultIntent());
        assertEquals("<p>new</p>", dbs.fetchNoteById(full).getContent());
        WebView wv = (WebView) page(ona, 1).findViewById(R.id.contentWebView);
        assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("<p>new</p>"));
    }

    /** presses the undo bar's button (the SnackBar is the last view over the activity's content) */
    private static void undo(Activity a) {
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(1).performClick();
    }

    private static void expire() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
    }

    /** job 5: delete with the undo bar: expiry deletes for good (no sync, or local delete), undo restores, a synced delete waits for sync */
    @Test
    public void deleteNoteWithUndoBar() throws Exception {
        // Tapped d, c, b, a, so a is page 0 and is the first deleted.
        long a = note("A", "a", true), b = note("B", "b", true), c = note("C", "c", true), d = note("D", "d", true);
        OpenNotesActivity ona = tapInRecent(d, c, b, a);

        // A local delete marks the note -4 and drops its page at once; only expiry removes the
        // row, and the other notes stay.
        shadowOf(ona).clickMenuItem(R.id.action_delete_note_nosync);
        assertEquals(-4, dbs.fetchNoteById(a).getDirtymeta());
        assertEquals(3, pager(ona).getAdapter().getCount());
        expire();
        assertNull(dbs.fetchNoteById(a));
        assertNotNull(dbs.fetchNoteById(c));

        shadowOf(ona).clickMenuItem(R.id.action_delete_note_nosync);
        assertEquals(-4, dbs.fetchNoteById(b).getDirtymeta());
        // Undo puts dirtymeta back to 1, and the note survives expiry.
        undo(ona);
        assertEquals(1, dbs.fetchNoteById(b).getDirtymeta());
        expire();
        assertNotNull(dbs.fetchNoteById(b));

        Menu menu = shadowOf(ona).getOptionsMenu();
        assertFalse(menu.findItem(R.id.action_delete_note_sync).isVisible()); // no sync: local delete only
        Statics.getPrefs().edit().putString("gmail", "me@example.com").commit();
        // The menu is prepared again so the new gmail preference shows the sync delete item.
        ona.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_delete_note_sync).isVisible());
        shadowOf(ona).clickMenuItem(R.id.action_delete_note_sync);
        expire();
        // A sync delete left to expire keeps the row at -4 instead of removing it.
        assertEquals(-4, dbs.fetchNoteById(c).getDirtymeta());
        // Deleting the last open note finishes the pager; the row goes only when the bar expires.
        shadowOf(ona).clickMenuItem(R.id.action_delete_note_nosync);
        assertTrue(ona.isFinishing());
        expire();
        assertNull(dbs.fetchNoteById(d));
    }

    /** job 6: converting a quick note turns newlines into <BR/> and takes it out of Quick notes */
    @Test
    public void convertQuickToFullNote() throws Exception {
        long q = note("Q", "line1\nline2", true);
        OpenNotesActivity ona = tapInRecent(q);
        // Converting replaces each newline with <BR/>, clears the quick flag and keeps the note
        // first among the open notes.
        shadowOf(ona).clickMenuItem(R.id.action_convert_to_fn);
        AndroidNote n = dbs.fetchNoteById(q);
        assertEquals("line1<BR/>line2", n.getContent());
        assertFalse(n.isPeek());
        assertFalse(titles("dirtymedia = -2").contains("Q"));
        assertEquals(q, MyApp.globals.getNoteByIndex(0).get_id());
    }

    private static Intent lastBroadcast() {
        // The most recent broadcast the application sent.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /** job 7: note and folder bookmarks install launcher shortcuts that open them; deleting either uninstalls its shortcut */
    @Test
    public void bookmarksOpenNoteAndFolderAndGoOnDelete() throws Exception {
        long q = note("Q", "x", true);
        OpenNotesActivity ona = tapInRecent(q);
        shadowOf(ona).clickMenuItem(R.id.action_bookmark);
        // Bookmarking broadcasts INSTALL_SHORTCUT named after the note, carrying the intent the
        // shortcut will fire.
        Intent install = lastBroadcast();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Q", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent noteShortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        // Globals are reset so the shortcut intent alone must reopen the note.
        MyApp.globals.reset();
        OpenNotesActivity fromShortcut = Robolectric.buildActivity(OpenNotesActivity.class, noteShortcut).setup().get();
        assertFalse(fromShortcut.isFinishing());
        assertEquals(q, MyApp.globals.getNoteByIndex(0).get_id());

        // Deleting the note broadcasts UNINSTALL_SHORTCUT with the same name and an intent with
        // the same flags as the installed one.
        shadowOf(fromShortcut).clickMenuItem(R.id.action_delete_note_nosync);
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", lastBroadcast().getAction());
        assertEquals("Q", lastBroadcast().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(noteShortcut.getFlags(), ((Intent) lastBroadcast().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getFlags());
        // the shortcut of a deleted note closes at once and is uninstalled
        OpenNotesActivity stale = Robolectric.buildActivity(OpenNotesActivity.class, noteShortcut).create().get();
        assertTrue(stale.isFinishing());
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", lastBroadcast().getAction());
        // handed to a running pager, it is uninstalled too, and the open note stays
        OpenNotesActivity running = tapInRecent(note("R", "y", true));
        // A stale shortcut handed to a running pager leaves its one open note in place.
        running.onNewIntent(noteShortcut);
        assertEquals(1, MyApp.globals.getOpenNotesAsList().size());
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", lastBroadcast().getAction());

        long fid = folder("Work");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.left_drawer_list_folder)).performItemClick(null, 0, fid);
        idle();
        // The folder bookmark's shortcut intent starts MainActivity showing that folder's title.
        shadowOf(main).clickMenuItem(R.id.action_bookmark_folder);
        install = lastBroadcast();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        MainActivity folderMain = Robolectric.buildActivity(MainActivity.class,
                (Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).setup().get();
        idle();
        assertEquals("Work", folderMain.getActionBar().getTitle().toString());

        // Deleting the folder with menu item 1 broadcasts UNINSTALL_SHORTCUT under the folder's
        // name.
        shadowOf(folderMain).clickMenuItem(1);
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", lastBroadcast().getAction());
        assertEquals("Work", lastBroadcast().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    }
}
