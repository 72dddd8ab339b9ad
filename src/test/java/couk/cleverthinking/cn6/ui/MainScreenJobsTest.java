/*
 * Robolectric tests of the main screen's jobs; each test starts LaunchActivity, builds
 * MainActivity from the intent it starts, and reads the drawer, virtual-folder and note lists
 * through their adapters. Folders and notes are created through MyApp.globals and the
 * DbStorageAdapter, mostly before start, so the list loaders pick them up. Because the lists fill
 * off the main thread, settle alternates main-looper idling with short sleeps after each start or
 * drawer tap. Menu items, the folder dialog, the undo bar, SearchActivity, SettingsActivity and
 * LogListActivity are driven through shadows. Outcomes are checked in the database, the shared
 * preferences, the notification manager and the latest toast.
 */
package couk.cleverthinking.cn6.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import couk.cleverthinking.cn6.R;
import couk.cleverthinking.cn6.app.EventBusMessage;
import couk.cleverthinking.cn6.app.LaunchActivity;
import couk.cleverthinking.cn6.app.MyApp;
import couk.cleverthinking.cn6.app.Statics;
import couk.cleverthinking.cndb.AndroidNote;
import couk.cleverthinking.cndb.CleverNote;
import couk.cleverthinking.cndb.Collection;
import couk.cleverthinking.cndb.DbStorageAdapter;
import couk.cleverthinking.mylog.LogListActivity;
import couk.cleverthinking.mylog.MyLog;

import de.greenrobot.event.EventBus;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen, folders, search, settings, debug menu and log viewer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * The app's own storage adapter, so rows inserted here and rows the activity's loaders read
     * come from the same database.
     */
    DbStorageAdapter dbs;
    MainActivity main;

    @Before
    public void setUp() {
        // Granted before any activity in the test is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        dbs = MyApp.globals.dbs;
    }

    /** the launcher's part: LaunchActivity hands over to MainActivity; wait for its list loaders */
    private void start() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Building MainActivity from the intent LaunchActivity started gives it the same extras
        // the launcher passes.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get();
        settle();
    }

    /** the lists fill from loaders off the main thread */
    private static void settle() {
        // Twenty-five rounds of idle plus a 20 ms sleep give the loaders about half a second to
        // deliver; the final idle runs whatever the last sleep let them post.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list(int id) {
        return (ListView) main.findViewById(id);
    }

    /** the text of view textId in each row of a list */
    private List<String> rows(int listId, int textId) {
        ListView l = list(listId);
        ListAdapter a = l.getAdapter();
        List<String> t = new ArrayList<>();
        // A list with no adapter yields an empty list; getView with a null convertView inflates a
        // fresh row for every position.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            t.add(((TextView) a.getView(i, null, l).findViewById(textId)).getText().toString());
        }
        return t;
    }

    private List<String> drawer() { return rows(R.id.left_drawer_list_folder, R.id.text1); }
    private List<String> virtual() { return rows(R.id.left_drawer_list_vfolder, R.id.text1); }
    private List<String> notes() { return rows(R.id.notes_in_folder_lv, R.id.text1); }
    private String title() { return main.getActionBar().getTitle().toString(); }

    /** taps the drawer row with this title */
    private void choose(int listId, String title) {
        // The title has to be present: indexOf gives -1 otherwise, and the click would go to that
        // position.
        int pos = rows(listId, R.id.text1).indexOf(title);
        list(listId).performItemClick(null, pos, list(listId).getAdapter().getItemId(pos));
        settle();
    }

    private long folder(String title) {
        // Creates the folder through the app's own new-folder path, then finds it again by title
        // to learn its id.
        MyApp.globals.doNewFolder(title);
        return dbs.fetchCollectionByTitle(title, false, false).get_id();
    }

    /**
     * Writes straight to the database; the write date orders Recent, so 2021 lists before 2020
     * before 2019 in the browse test.
     */
    private long note(long fid, String title, String content, String tags, String written) {
        CleverNote n = new CleverNote();
        n.setTitle(title);
        n.setContent(content);
        n.setTagsSI(tags, false);
        n.setFid(fid);
        n.setWriteDate(written);
        return dbs.insertNote(n);
    }

    private static NotificationManager nm() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** job 1: first start shows the Quick notes cards, the drawer's folders and virtual folders, and posts 212 */
    @Test
    public void startShowsQuickNotesDrawerAndNotification() {
        start();
        // A first start lands on the peeks title with the four first-run quick notes as cards.
        assertEquals(s(R.string.peeks), title());
        assertEquals(List.of(s(R.string.qn1_title), s(R.string.qn2_title), s(R.string.qn3_title), s(R.string.qn4_title)),
                rows(R.id.notes_in_folder_lv, R.id.peekTitle));
        assertEquals(List.of(s(R.string.unfiled)), drawer());
        assertEquals(List.of("Recent", "Quick notes", "Open notes"), virtual());
        // The notification is looked up by id 212, the id the tests expect for the launch
        // notification.
        assertEquals("New Quick Note", shadowOf(shadowOf(nm()).getNotification(212)).getContentTitle());
    }

    /** job 2: a folder lists its notes and colours the drawer row and action bar; Recent is newest first; Open notes opens the pager */
    @Test
    public void browseFolderRecentAndOpenNotes() {
        long work = folder("Work");
        note(work, "Older", "a", "", "2020-01-01 10:00:00");
        note(work, "Newer", "b", "", "2021-01-01 10:00:00");
        note(folder("Home"), "Other", "c", "", "2019-01-01 10:00:00");
        RuntimeEnvironment.setQualifiers("+land"); // wide enough for Android to put a word beside an icon
        start();
        int colour = dbs.fetchCollectionById(work).getColor();
        int pos = drawer().indexOf("Work");
        ListView folders = list(R.id.left_drawer_list_folder);
        // The folder row's background is a ColorDrawable in the folder's stored colour.
        assertEquals(colour, ((ColorDrawable) folders.getAdapter().getView(pos, null, folders).getBackground()).getColor());

        choose(R.id.left_drawer_list_folder, "Work");
        assertEquals("Work", title());
        assertEquals(List.of("Newer", "Older"), notes());
        // The action bar container is found by the platform id name, and its private mBackground
        // is read by reflection.
        View container = main.getWindow().getDecorView().findViewById(main.getResources().getIdentifier("action_bar_container", "id", "android"));
        assertEquals(colour, ((ColorDrawable) ReflectionHelpers.getField(container, "mBackground")).getColor());
        // the title reads on the folder's colour, and action_new shows its word
        int text = ((TextView) container.findViewById(main.getResources().getIdentifier("action_bar_title", "id", "android"))).getCurrentTextColor();
        // Contrast ratio of the two luminances, (L1 + 0.05) / (L2 + 0.05); white behind black text
        // gives 1.05 / 0.05 = 21. With the folder colour on top, the check passes only when that
        // colour is the lighter of the two.
        assertTrue((Color.luminance(colour) + 0.05) / (Color.luminance(text) + 0.05) >= 4.5);
        ArrayList<View> word = new ArrayList<>();
        container.findViewsWithText(word, s(R.string.action_new), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, word.size());

        choose(R.id.left_drawer_list_vfolder, "Recent");
        assertEquals("Recent", title());
        // Only the first three rows are compared, since Recent can hold other notes after these.
        assertEquals(List.of("Newer", "Older", "Other"), notes().subList(0, 3));

        choose(R.id.left_drawer_list_vfolder, "Open notes");
        // Open notes starts OpenNotesActivity and leaves the title on the folder chosen before it.
        assertEquals(OpenNotesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Recent", title());

        Statics.getPrefs().edit().putBoolean("colourise", false).commit();
        // The same adapter now returns no background, so the colourise preference is read when
        // each row is built.
        assertNull(folders.getAdapter().getView(pos, null, folders).getBackground());
    }

    /**
     * Fills the name field of the latest dialog, presses OK and requires the dialog to be
     * dismissed.
     */
    private Dialog dialogOk(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.fname_txt)).setText(name);
        d.findViewById(R.id.dialogButtonOK).performClick();
        assertFalse(d.isShowing());
        return d;
    }

    /** job 3: New folder and rename (long press, or menu item 2 on the chosen folder) go through the dialog */
    @Test
    public void newAndRenameFolderThroughDialog() {
        start();
        main.findViewById(R.id.newfolder_btn).performClick();
        assertEquals(s(R.string.newfolder), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        dialogOk("Ideas");
        // The drawer lists folders by title: Ideas ahead of Unfiled here, and Zebra behind it
        // after the rename.
        assertEquals(List.of("Ideas", s(R.string.unfiled)), drawer());
        Collection ideas = dbs.fetchCollectionByTitle("Ideas", false, false);
        // A newly made folder is stored with dirtymeta 1.
        assertEquals(1, ideas.getDirtymeta());

        ListView folders = list(R.id.left_drawer_list_folder);
        // A long press on the row, given the folder's id, opens the rename dialog prefilled with
        // the current title.
        folders.getOnItemLongClickListener().onItemLongClick(folders, null, 0, ideas.get_id());
        assertEquals(s(R.string.renamefolder), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        assertEquals("Ideas", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.fname_txt)).getText().toString());
        dialogOk("Zebra");
        assertEquals(List.of(s(R.string.unfiled), "Zebra"), drawer());

        choose(R.id.left_drawer_list_folder, "Zebra");
        // Menu item 2 renames the folder chosen in the drawer.
        shadowOf(main).clickMenuItem(2);
        dialogOk("Plans");
        assertEquals(List.of("Plans", s(R.string.unfiled)), drawer());
    }

    /** presses the undo bar's button (the SnackBar is the last view over the content) */
    private void undo() {
        // The bar is the content view's last child, and its button is that bar's second child.
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(1).performClick();
    }

    private static void expire() {
        // Seven seconds of looper time runs the undo bar's expiry; the tests rely on the bar's
        // delay fitting within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
    }

    private int dirtymeta(long nid) {
        AndroidNote n = dbs.fetchNoteById(nid);
        // A deleted row reads as 0, so callers can compare without a null check.
        return n == null ? 0 : n.getDirtymeta();
    }

    /** job 4: delete folder (items 1 and 11): undo restores folder and notes; expiry deletes them, or leaves a synced delete for sync */
    @Test
    public void deleteFolderWithUndoBar() {
        long work = folder("Work");
        long a = note(work, "A", "a", "", "2020-01-01 10:00:00"), b = note(work, "B", "b", "", "2020-01-01 10:00:00");
        start();
        choose(R.id.left_drawer_list_folder, "Work");
        // Menu item 1 deletes the chosen folder; the drawer loses it and the title falls back to
        // peeks.
        shadowOf(main).clickMenuItem(1);
        settle();
        assertEquals(List.of(s(R.string.unfiled)), drawer());
        assertEquals(s(R.string.peeks), title());
        // Before expiry the notes stay in the database with dirtymeta -4, and undo puts them back
        // at 1.
        assertEquals(-4, dirtymeta(a));
        assertEquals(-4, dirtymeta(b));
        undo();
        settle();
        assertEquals(List.of(s(R.string.unfiled), "Work"), drawer());
        assertEquals(1, dirtymeta(a));
        assertEquals(1, dirtymeta(b));
        expire();
        // After undo, letting the bar expire must not delete anything.
        assertNotNull(dbs.fetchCollectionById(work));

        choose(R.id.left_drawer_list_folder, "Work");
        shadowOf(main).clickMenuItem(1);
        expire();
        // A second delete left to expire removes the folder row and both notes' rows.
        assertNull(dbs.fetchCollectionById(work));
        assertNull(dbs.fetchNoteById(a)); // the cursor comes on its first row: the first note goes too
        assertNull(dbs.fetchNoteById(b));

        long home = folder("Home");
        long c = note(home, "C", "c", "", "2020-01-01 10:00:00");
        // A gmail preference and a refresh make menu items 1 and 11 both visible for the chosen
        // folder.
        Statics.getPrefs().edit().putString("gmail", "me@example.com").commit();
        main.refresh();
        choose(R.id.left_drawer_list_folder, "Home");
        Menu menu = shadowOf(main).getOptionsMenu();
        assertTrue(menu.findItem(1).isVisible() && menu.findItem(11).isVisible());
        Statics.getPrefs().edit().putString("syncdeletions2", "b").commit(); // "everywhere only"
        // The menu is prepared again by hand so it reads the new syncdeletions2 value.
        main.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(1).isVisible());
        assertTrue(menu.findItem(11).isVisible());
        shadowOf(main).clickMenuItem(11);
        expire();
        // Item 11 expiry leaves the folder and its note in place at dirtymeta -4 instead of
        // removing them.
        assertEquals(-4, dbs.fetchCollectionById(home).getDirtymeta());
        assertEquals(-4, dirtymeta(c));
    }

    /** runs one search through SearchActivity and hands its result back to the main screen */
    private SearchActivity search(String text) {
        // The search menu item starts SearchActivity for result with request code 226.
        shadowOf(main).clickMenuItem(R.id.action_websearch);
        IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(226, req.requestCode);
        SearchActivity sa = Robolectric.buildActivity(SearchActivity.class, req.intent).setup().get();
        ((EditText) sa.findViewById(R.id.searchText)).setText(text);
        sa.findViewById(R.id.searchBtn).performClick();
        assertTrue(sa.isFinishing());
        // Hands SearchActivity's result code and intent back to the main screen, as the system
        // would on finish.
        shadowOf(main).receiveResult(req.intent, shadowOf(sa).getResultCode(), shadowOf(sa).getResultIntent());
        settle();
        return sa;
    }

    /** job 5: terms, a quoted phrase and a #tag find notes; hits folder selected and listed; no hits toasts and keeps the selection */
    @Test
    public void searchTermsPhraseTagAndDeleteSearches() throws Exception {
        long fid = folder("Food");
        long pie = note(fid, "Fish pie", "bake for twenty minutes", "main,fishcake", "2020-01-01 10:00:00");
        note(fid, "Salad", "twenty leaves, minutes apart", "main", "2020-01-01 10:00:00");
        start();
        // Terms must all match: Salad holds "twenty" and "minutes" but not "pie", so only Fish pie
        // is listed, and the title becomes the query.
        search("pie twenty");
        assertEquals("pie twenty", title());
        assertEquals(List.of("Fish pie"), notes());
        // A quoted phrase needs the words together: Salad's "twenty leaves, minutes" does not
        // match.
        search("\"twenty minutes\"");
        assertEquals(List.of("Fish pie"), notes());
        // A #tag matches whole tags, so "#main" finds both notes while the later "#fish" does not
        // match the tag "fishcake".
        search("#main");
        assertEquals("#main", title());
        assertEquals(List.of("Fish pie", "Salad"), notes());
        // Each search that had hits is kept as a virtual folder after the three fixed ones, in the
        // order run.
        assertEquals(List.of("Recent", "Quick notes", "Open notes", "pie twenty", "\"twenty minutes\"", "#main"), virtual());

        search("#fish");
        // A search with no hits only toasts, and the list and title stay on the previous search.
        assertEquals(s(R.string.nohits), ShadowToast.getTextOfLatestToast());
        assertEquals("#main", title());

        // its only hit gone since (as a sync's tidy-up removes it), a search shows no list, and a sync's message finds none to refresh
        dbs.deleteNote(pie);
        choose(R.id.left_drawer_list_vfolder, "pie twenty");
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.Cmds.SYNC_COMPLETE));
        settle();
        // Greenrobot EventBus logs "Could not dispatch" under the Event tag when a subscriber
        // throws, so no such line means the refresh handled the empty search.
        assertTrue(ShadowLog.getLogsForTag("Event").stream().noneMatch(l -> l.msg.startsWith("Could not dispatch")));

        // Deleting the chosen search removes its virtual folder and leaves the fixed three.
        shadowOf(main).clickMenuItem(R.id.action_deletesearch);
        assertEquals(List.of("Recent", "Quick notes", "Open notes"), virtual());
    }

    /**
     * Finds the preference's row by identity in the settings list and clicks it, which toggles the
     * checkbox; a key with no row is returned unclicked.
     */
    private CheckBoxPreference clickPref(SettingsActivity sa, String key) {
        Preference p = sa.findPreference(key);
        ListView l = sa.getListView();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (l.getAdapter().getItem(i) == p) {
                l.performItemClick(null, i, i);
            }
        }
        return (CheckBoxPreference) p;
    }

    /** job 6: Settings shows the preferences; notificationlaunch off cancels 212 (and a later start posts none), on posts it */
    @Test
    public void settingsShowPreferencesAndSwitchNotification() {
        start();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent i = shadowOf(main).getNextStartedActivity();
        SettingsActivity sa = Robolectric.buildActivity(SettingsActivity.class, i).setup().get();
        for (String key : new String[]{"gmail", "notificationlaunch", "syncauto", "syncdeletions2", "colourise", "debug", "synctoasts"}) {
            assertNotNull(key, sa.findPreference(key));
        }
        // The summary of syncdeletions2 shows its current choice, "Both".
        assertEquals("Both", sa.findPreference("syncdeletions2").getSummary());

        // The first click turns notificationlaunch off, since start had posted 212, and the
        // notification is cancelled.
        assertFalse(clickPref(sa, "notificationlaunch").isChecked());
        assertNull(shadowOf(nm()).getNotification(212));
        // Starting again with the preference off posts no notification; the next click turns it on
        // and posts it.
        start();
        assertNull(shadowOf(nm()).getNotification(212));
        assertTrue(clickPref(sa, "notificationlaunch").isChecked());
        assertNotNull(shadowOf(nm()).getNotification(212));
    }

    /** job 7: debug menu: log viewer lists MyLog's lines, clear log empties it; clear settings / reg ids / first-time flags; truncate */
    @Test
    public void debugMenuLogViewerAndClears() {
        start();
        assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.menu_log));
        MyLog.d("[MSJ1] a line to see");
        shadowOf(main).clickMenuItem(R.id.menu_log);
        Activity log = Robolectric.buildActivity(LogListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView lines = (ListView) log.findViewById(couk.cleverthinking.mylog.R.id.list);
        // The log viewer lists as many lines as MyLog holds, including the line just logged.
        assertEquals(MyLog.getLogArray().size(), lines.getAdapter().getCount());
        assertTrue(MyLog.getLogArray().contains("[MSJ1] a line to see"));
        shadowOf(main).clickMenuItem(R.id.menu_clearlog);
        // Clear log empties the adapter of the list already on screen.
        assertEquals(0, lines.getAdapter().getCount());

        Statics.getPrefs().edit().putString("gcmregid", "r1").putString("gcmallregids", "r2").putString("gmail", "me@example.com").commit();
        // Clearing registration ids removes both id keys and keeps the gmail account.
        shadowOf(main).clickMenuItem(R.id.clear_regids);
        assertFalse(Statics.getPrefs().contains("gcmregid"));
        assertFalse(Statics.getPrefs().contains("gcmallregids"));
        assertTrue(Statics.getPrefs().contains("gmail"));

        // Each flag is set false first, so isFirstTime returning true shows clear_first reset it.
        for (String flag : new String[]{"1ever", "1sync", "1autosync", "123", "126"}) {
            Statics.getPrefs().edit().putBoolean(flag, false).commit();
        }
        shadowOf(main).clickMenuItem(R.id.clear_first);
        for (String flag : new String[]{"1ever", "1sync", "1autosync", "123", "126"}) {
            assertTrue(flag, Statics.isFirstTime(flag, false, false));
        }
        shadowOf(main).clickMenuItem(R.id.clear_settings);
        // Clear settings leaves no preference at all.
        assertTrue(Statics.getPrefs().getAll().isEmpty());

        shadowOf(main).clickMenuItem(R.id.truncate);
        // Truncate leaves no notes and no folders, Unfiled included.
        assertEquals(0, dbs.fetchAllNotes().getCount());
        assertEquals(0, dbs.fetchAllCollections().getCount());
    }
}
