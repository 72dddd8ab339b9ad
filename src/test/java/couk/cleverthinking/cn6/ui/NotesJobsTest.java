package couk.cleverthinking.cn6.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import couk.cleverthinking.cn6.R;
import couk.cleverthinking.cn6.app.FirstTimeEver;
import couk.cleverthinking.cn6.app.MyApp;
import couk.cleverthinking.cn6.app.Statics;
import couk.cleverthinking.cndb.AndroidNote;
import couk.cleverthinking.cndb.CleverNote;
import couk.cleverthinking.cndb.DbStorageAdapter;
import couk.cleverthinking.cndb.NotesProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Issue 6: writing and reading notes (new quick/full note, open, rename/edit, delete+undo, convert, bookmarks). */
@RunWith(RobolectricTestRunner.class)
public class NotesJobsTest {

    DbStorageAdapter dbs;

    /** The app keeps its database, Globals and prefs in statics: start each test on this test's files. */
    @Before
    public void firstRun() throws Exception {
        MyApp.globals = null;
        FirstTimeEver.firstTimeThisSession = false;
        for (String[] f : new String[][]{{"cndb.DbStorageAdapter", "dbHelper"}, {"cndb.DbStorageAdapter", "notesDb"}, {"cn6.app.Statics", "prefManager"}}) {
            Field fd = Class.forName("couk.cleverthinking." + f[0]).getDeclaredField(f[1]);
            fd.setAccessible(true);
            fd.set(null, null);
        }
        RuntimeEnvironment.getApplication().onCreate();
        dbs = MyApp.globals.dbs;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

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
        MyApp.globals.doNewFolder(title);
        return dbs.fetchCollectionByTitle(title, false, false).get_id();
    }

    /** job 1: main screen's New opens the form; a quick note with a typed tag and a folder is saved; empty title saves nothing */
    @Test
    public void newQuickNoteFromMainScreen() {
        long fid = folder("Projects");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_new);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(222, started.requestCode);
        NewnoteActivity form = Robolectric.buildActivity(NewnoteActivity.class, started.intent).setup().get();
        EditText title = (EditText) form.findViewById(R.id.title);
        int notesBefore = titles(null).size();

        shadowOf(form).clickMenuItem(R.id.action_navigation_accept);
        assertEquals(form.getString(R.string.error_field_required), title.getError());
        assertFalse(form.isFinishing());
        assertEquals(notesBefore, titles(null).size());

        form.findViewById(R.id.bq).performClick();
        title.setText("Shopping");
        ((EditText) form.findViewById(R.id.notecontent)).setText("milk\neggs");
        ((EditText) form.findViewById(R.id.newtag)).setText("work,");
        NewnoteActivity.selectSpinnerItemByValue((Spinner) form.findViewById(R.id.folders_spinner), fid);
        idle();
        shadowOf(form).clickMenuItem(R.id.action_navigation_accept);

        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(titles("dirtymedia = -2").contains("Shopping"));
        assertEquals(List.of("Shopping"), titles("fid = ?", "" + fid));
        AndroidNote saved = MyApp.globals.getOpenNotesAsList().get(0);
        saved = dbs.fetchNoteById(saved.get_id());
        assertEquals("milk\neggs", saved.getContent());
        assertEquals(List.of("work"), saved.getTags());
    }

    /** job 2: a full note continues into the editor page; the page's save (played through its bridge) stores the HTML; 223 comes back */
    @Test
    public void newFullNoteThroughEditorPage() throws Exception {
        NewnoteActivity form = Robolectric.buildActivity(NewnoteActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.title)).setText("Plan");
        shadowOf(form).clickMenuItem(R.id.action_navigation_accept);
        IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(223, started.requestCode);
        assertEquals(WebviewEditorActivity.class.getName(), started.intent.getComponent().getClassName());

        WebviewEditorActivity editor = Robolectric.buildActivity(WebviewEditorActivity.class, started.intent).setup().get();
        WebView wv = (WebView) editor.findViewById(R.id.webView1);
        String page = shadowOf(wv).getLastLoadedUrl();
        editor.getAssets().open(page.replace("file:///android_asset/", "")).close();
        shadowOf(editor).clickMenuItem(R.id.action_navigation_accept);
        assertEquals("javascript:doClosingView()", shadowOf(wv).getLastLoadedUrl());

        // the page's doClosingView(): hand the edited HTML to setText, then callDoSavePart2
        WebviewEditorActivity.JavascriptObject bridge = (WebviewEditorActivity.JavascriptObject) shadowOf(wv).getJavascriptInterface("injectedObject");
        assertEquals("<br/><br/><br/>", bridge.getText());
        bridge.setText("<b>Plan</b><br/>step 1");
        bridge.callDoSavePart2();

        assertTrue(editor.isFinishing());
        assertEquals(223, shadowOf(editor).getResultCode());
        long nid = started.intent.getLongExtra("NID", -1);
        assertEquals("<b>Plan</b><br/>step 1", dbs.fetchNoteById(nid).getContent());
        assertFalse(dbs.fetchNoteById(nid).isPeek());

        shadowOf(form).receiveResult(started.intent, 223, shadowOf(editor).getResultIntent());
        assertEquals(223, shadowOf(form).getResultCode());
        assertEquals(nid, shadowOf(form).getResultIntent().getLongExtra("NID", -1));
        assertTrue(form.isFinishing());
    }
}
