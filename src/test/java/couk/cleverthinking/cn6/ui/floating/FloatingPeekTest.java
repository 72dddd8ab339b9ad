/*
 * Robolectric tests of the floating quick-note windows hosted by the PeekWindow service. The setup
 * creates a single service instance; deliverStartedServices plays the system by handing each
 * queued start intent to it, since nothing else starts it. floatingWindows picks the note windows
 * out of everything the WindowManager holds, and quickNoteTitles reads stored notes back through
 * NotesProvider. Each test starts from a notification, a menu item or an activity, delivers the
 * starts, types into the windows, closes them and then checks both the windows on screen and the
 * database.
 */
package couk.cleverthinking.cn6.ui.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import couk.cleverthinking.cn6.R;
import couk.cleverthinking.cn6.app.MyApp;
import couk.cleverthinking.cn6.ui.OpenNotesActivity;
import couk.cleverthinking.cndb.AndroidNote;
import couk.cleverthinking.cndb.CleverNote;
import couk.cleverthinking.cndb.NotesProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingPeekTest {

    /**
     * Created but never started by Robolectric; every intent it receives comes through
     * deliverStartedServices.
     */
    private PeekWindow host;

    @Before
    public void setUp() {
        host = Robolectric.buildService(PeekWindow.class).create().get();
    }

    /** plays the system: delivers every service start the app asked for to the one PeekWindow */
    private void deliverStartedServices() {
        // Started services are recorded on the application's shadow, so the app context is cast to
        // Application to reach it.
        ShadowApplication app = shadowOf((Application) MyApp.getContext());
        Intent intent;
        // getNextStartedService removes each intent from the queue and returns null once it is
        // empty, which ends the loop.
        while ((intent = app.getNextStartedService()) != null) {
            // Any start aimed at another service fails the test instead of being silently dropped.
            assertEquals(PeekWindow.class.getName(), intent.getComponent().getClassName());
            // Every intent is delivered with flags 0 and start id 1.
            host.onStartCommand(intent, 0, 1);
        }
    }

    /** the quick-note windows on screen (the WindowManager also holds activity windows) */
    private List<View> floatingWindows() {
        WindowManager wm = (WindowManager) host.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // Only views that contain the peek title field are counted, which leaves out activity
            // windows.
            if (v.findViewById(R.id.peekWindowTitle) != null) {
                windows.add(v);
            }
        }
        return windows;
    }

    /**
     * Sets the text directly, with no key events; the close handler reads whatever text the fields
     * hold.
     */
    private static void type(View window, String title, String content) {
        ((EditText) window.findViewById(R.id.peekWindowTitle)).setText(title);
        ((EditText) window.findViewById(R.id.peekWindowContent)).setText(content);
    }

    private static List<String> quickNoteTitles() {
        List<String> titles = new ArrayList<>();
        // Reads the rows matched by the dirtymedia selection and closes the cursor once every
        // title has been read.
        Cursor c = MyApp.getContext().getContentResolver().query(NotesProvider.CONTENT_URI, null, "dirtymedia = -2", null, null);
        while (c.moveToNext()) {
            // getColumnIndex returns -1 when the column is missing, which would make getString
            // fail.
            titles.add(c.getString(c.getColumnIndex("title")));
        }
        c.close();
        return titles;
    }

    /** job 1: the notification's PendingIntent starts the activity, a window opens, closing it saves a quick note */
    @Test
    public void notificationOpensNewQuickNoteWindowSavedOnClose() {
        Notification notification = MyApp.globals.getNewPeekNotification();
        // getSavedIntent returns the intent wrapped by the notification's PendingIntent, so
        // building the activity from it stands in for a tap on the notification.
        Intent started = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(NewFloatingPeekActivity.class, started).setup();
        // The activity only asks for a service start; the window appears once that start reaches
        // the host.
        deliverStartedServices();

        List<View> windows = floatingWindows();
        assertEquals(1, windows.size());
        View window = windows.get(0);
        // A new note's window starts with an empty title.
        assertEquals("", ((EditText) window.findViewById(R.id.peekWindowTitle)).getText().toString());
        type(window, "Shopping", "milk\neggs");
        window.findViewById(R.id.peekWindowClose).performClick();

        assertTrue(floatingWindows().isEmpty());
        // Closing the window both removes it from the WindowManager and stores the note.
        assertTrue(quickNoteTitles().contains("Shopping"));
    }

    /** job 2: action_open_in_float moves an open quick note into a window; an edit there updates that note */
    @Test
    public void openInFloatMovesQuickNoteToWindowAndSavesEdit() {
        CleverNote quick = new CleverNote();
        quick.setTitle("Call Bob");
        quick.setContent("before");
        quick.setPeek(true);
        // The note is filed in the Unfiled collection, which is looked up by its localized title.
        quick.setFid(MyApp.globals.dbs.fetchCollectionByTitle(MyApp.getContext().getString(R.string.unfiled), false, false).get_id());
        // doNewNote stores the note and returns its id, which OpenNotesActivity receives as the
        // nid extra.
        long nid = MyApp.globals.doNewNote(MyApp.getContext(), quick);
        Intent open = new Intent(MyApp.getContext(), OpenNotesActivity.class).putExtra("couk.cleverthinking.cn6.nid", nid);
        OpenNotesActivity activity = Robolectric.buildActivity(OpenNotesActivity.class, open).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_open_in_float);
        // Before any start is delivered, the note has already left the open-notes list.
        for (AndroidNote n : MyApp.globals.getOpenNotesAsList()) {
            assertFalse(n.get_id() == nid);
        }
        deliverStartedServices();
        View window = floatingWindows().get(0);
        assertEquals("before", ((EditText) window.findViewById(R.id.peekWindowContent)).getText().toString());
        type(window, "Call Bob", "after");
        window.findViewById(R.id.peekWindowClose).performClick();

        // Reloaded from the database, so the assertions see what the close wrote rather than the
        // in-memory note.
        AndroidNote saved = MyApp.globals.dbs.fetchNoteById(nid);
        assertEquals("after", saved.getContent());
        // The edit leaves the note marked dirty (dirtymeta 1) and still a quick note.
        assertEquals(1, saved.getDirtymeta());
        assertTrue(saved.isPeek());
    }

    /** several windows, each by its own id; the notification's closeAll saves typed ones, drops untouched new ones */
    @Test
    public void closeAllSavesEachWindowAndDropsEmptyNewNotes() {
        Intent touch = new Intent(MyApp.getContext(), NewFloatingPeekActivity.class);
        Robolectric.buildActivity(NewFloatingPeekActivity.class, touch).setup();
        // Moves the main looper's clock on by one second between the two starts, so the two
        // windows are not opened at the same clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The same intent object is reused for both activities; the second start still produces a
        // second window.
        Robolectric.buildActivity(NewFloatingPeekActivity.class, touch).setup();
        deliverStartedServices();
        List<View> windows = floatingWindows();
        assertEquals(2, windows.size());
        // Only the second window gets text; the first stays untouched.
        type(windows.get(1), "Second", "typed");
        // The count is taken before closing so the assertion only checks what closeAll adds.
        int before = quickNoteTitles().size();

        // The returned notification is not used; the test relies on the service start this call
        // queues, which the next delivery hands to the host.
        MyApp.globals.getNewPeekNotification();
        deliverStartedServices();

        assertTrue(floatingWindows().isEmpty());
        List<String> titles = quickNoteTitles();
        // Only one note is added: the typed window is saved and the untouched new one is dropped.
        assertEquals(before + 1, titles.size());
        assertTrue(titles.contains("Second"));
    }
}
