/*
 * Runs the app's Google Drive sync end to end under Robolectric, against a local DriveStandIn
 * server and a GcmServer that setUp starts and tearDown stops. setUp points the app's prefs at
 * both servers, and a second Drive client, other, both seeds the remote side and reads back what
 * the app uploaded. Each test starts a sync the way a user or the system would: a menu item, the
 * auto-sync dialog, or a bound sync adapter. It then calls sync(), which polls until this
 * instance's onEvent has seen SYNC_COMPLETE and MyApp.globals.isSyncing is false, idling the main
 * looper between polls. otherDevice() must run after setUp because it writes through other.
 */
package couk.cleverthinking.cndrive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;

import couk.cleverthinking.cn6.R;
import couk.cleverthinking.cn6.app.EventBusMessage;
import couk.cleverthinking.cn6.app.MyApp;
import couk.cleverthinking.cn6.app.Statics;
import couk.cleverthinking.cn6.ui.MainActivity;
import couk.cleverthinking.cndb.AndroidNote;
import couk.cleverthinking.cndb.CleverNote;
import couk.cleverthinking.cndb.Collection;
import couk.cleverthinking.cndb.DbStorageAdapter;
import couk.cleverthinking.mylog.MyLog;
import couk.cleverthinking.stubs.DriveStandIn;
import couk.cleverthinking.stubs.GcmServer;
import couk.cleverthinking.zsync.SyncService;

import de.greenrobot.event.EventBus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Drive sync jobs, run from their starts in the app against the Drive stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncJobsTest {

	/**
	 * FOLDER is the mime type Drive gives folders. ME is the single account name used for the
	 * platform account, the Bearer token and the "gmail" pref.
	 */
	static final String FOLDER = "application/vnd.google-apps.folder", ME = "me@example.com";

	DriveStandIn drive;
	GcmServer gcm;
	/** Another device of the same user, talking to the stand-in directly. */
	Drive other;
	SharedPreferences prefs;
	DbStorageAdapter dbs;
	File root, recipes, pie;
	/**
	 * Volatile so that a write from whichever thread posts the event is seen by the test thread
	 * polling it in sync().
	 */
	volatile boolean completed;

	/**
	 * EventBus delivers to this method by its name once setUp registers the instance. Only
	 * SYNC_COMPLETE sets the flag, and sync() clears it before each start.
	 */
	public void onEvent(EventBusMessage m) {
		if (m.cmd == EventBusMessage.Cmds.SYNC_COMPLETE) completed = true;
	}

	@Before
	public void setUp() throws Exception {
		drive = DriveStandIn.start(0);
		gcm = new GcmServer();
		// This token is the one GoogleAuthUtil hands the app for ME, so other and the app act as
		// the same Drive user and see the same files.
		other = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), r -> r.getHeaders().setAuthorization("Bearer standin-token-" + ME))
				.setRootUrl(drive.rootUrl()).setApplicationName("other").build();
		// Adds ME as a com.google account on the shadow AccountManager so that the account chooser
		// and token requests find it.
		shadowOf(AccountManager.get(MyApp.getContext())).addAccount(new Account(ME, "com.google"));
		prefs = Statics.getPrefs();
		// commit writes synchronously, so the app reads these server addresses as soon as any
		// activity or sync starts.
		prefs.edit().putString("driveroot", drive.rootUrl()).putString("gcmserver", gcm.base()).commit();
		dbs = MyApp.globals.dbs;
		// Registered last, once the servers and prefs are ready. tearDown unregisters it because
		// the default bus is process-wide and would otherwise keep this test object.
		EventBus.getDefault().register(this);
	}

	/** What another device of the user has already synced: the app's root folder, a folder, a tagged note. */
	void otherDevice() throws IOException {
		// A null parent puts the folder in Drive's root, where autoSyncThroughSyncAdapter shows
		// the app makes its own "CleverNote" folder when it finds none.
		root = put("CleverNote", FOLDER, null, null);
		recipes = put("Recipes", FOLDER, root.getId(), null);
		CleverNote meta = new CleverNote();
		meta.addTag("pie");
		pie = put("Pie", "text/html", recipes.getId(), "<p>pie</p>");
		// The tag travels in the file's description as getPackedDescription packs it. This takes a
		// second request, so pie is replaced by the updated metadata.
		pie = other.files().update(pie.getId(), new File().setDescription(meta.getPackedDescription())).execute();
	}

	@After
	public void tearDown() {
		// The field is static, so a value left over would make token requests in later tests throw
		// UserRecoverableAuthException.
		GoogleAuthUtil.consentNeededFor = null;
		EventBus.getDefault().unregister(this);
		drive.stop();
		gcm.stop();
	}

	/** No account yet: pick one, accept auto sync, and the first sync joins local and Drive folders and notes. */
	@Test
	public void firstSyncFromMainScreen() throws Exception {
		otherDevice();
		Collection work = dbs.fetchCollectionByTitle("Work", true, false);
		// A local-only folder and a tagged note, which the first sync has to upload.
		note("Plan", "<p>plan</p>", work, "work");
		// this device's own id came back through its own NEWREG; peerB registered later
		prefs.edit().putString("gcmregid", "me1").putString("gcmallregids", "peerA me1 peerB").commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity sa = shadowOf(activity);
		// With no "gmail" pref set, the sync item starts the account chooser for a result.
		// Answering it with KEY_ACCOUNT_NAME stores the account.
		sa.clickMenuItem(R.id.action_sync);
		Intent picker = sa.getNextStartedActivityForResult().intent;
		sa.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ME));
		assertEquals(ME, prefs.getString("gmail", null));
		View bar = activity.findViewById(R.id.sync_progressbar);
		// An array because the lambda cannot assign a local. The progress bar is sampled on every
		// poll, since it is visible only while the sync runs.
		boolean[] barShown = {false};
		ArrayList<View> accept = new ArrayList<View>();
		// The auto-sync question is a materialdesign Dialog, and its ACCEPT button is found by its
		// text.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(accept, "ACCEPT", View.FIND_VIEWS_WITH_TEXT);
		sync(() -> accept.get(0).performClick(),
				() -> barShown[0] |= bar.getVisibility() == View.VISIBLE);
		assertTrue(prefs.getBoolean("syncauto", false));
		assertTrue(barShown[0]);
		assertEquals(View.INVISIBLE, bar.getVisibility());
		assertEquals(root.getId(), prefs.getString("cnfid", null));
		// The stored change id is one past Drive's largest, so the next sync asks only for newer
		// changes. For example, a largest change id of 10 stores 11.
		assertEquals(other.about().get().execute().getLargestChangeId() + 1, prefs.getLong("changeid", 0));
		// up: local folders under the root folder, full notes with content, quick notes in the description, tags
		File workOnDrive = onDrive("title = 'Work' and '" + root.getId() + "' in parents").get(0);
		assertEquals(1, onDrive("title = 'Unfiled Notes' and '" + root.getId() + "' in parents").size());
		File plan = onDrive("title = 'Plan' and '" + workOnDrive.getId() + "' in parents").get(0);
		assertEquals("<p>plan</p>", content(plan));
		assertTrue(plan.getDescription().contains("work"));
		List<File> quick = onDrive("mimeType = 'text/plain'");
		assertEquals(4, quick.size());
		assertTrue(quick.get(0).getDescription().contains("cnandroid"));
		// down: the folder and note that were on Drive
		Collection rec = dbs.fetchCollectionByDriveId(recipes.getId());
		AndroidNote pieHere = dbs.fetchNoteByDriveId(pie.getId());
		assertEquals("<p>pie</p>", pieHere.getContent());
		assertEquals(rec.get_id(), pieHere.getFid());
		assertTrue(pieHere.getTags().contains("pie"));
		// The drawer's folder titles are read from its adapter's cursor. moveToPosition(-1) makes
		// the first moveToNext land on row 0.
		Cursor drawer = ((android.widget.CursorAdapter) ((ListView) activity.findViewById(R.id.left_drawer_list_folder)).getAdapter()).getCursor();
		List<String> listed = new ArrayList<String>();
		for (drawer.moveToPosition(-1); drawer.moveToNext(); ) listed.add(drawer.getString(drawer.getColumnIndex("title")));
		assertTrue(listed.contains("Recipes"));
		// the app's root folder holds the folders; it is not one of them
		assertFalse(listed.contains("CleverNote"));
		// it uploaded: the other devices are told to sync, this one is not
		com.google.gson.JsonObject msg = gcm.sent.poll(10, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("sync", msg.get("collapse_key").getAsString());
		// me1, this device's own registration id, is left out of the list, and peerA and peerB
		// keep their stored order.
		assertEquals("[\"peerA\",\"peerB\"]", msg.get("registration_ids").toString());
	}

	/** Local edits, deletes and Drive changes meet in a later sync; a note gone from Drive is inserted again. */
	@Test
	public void laterSyncExchangesChanges() throws Exception {
		otherDevice();
		File cake = put("Cake", "text/html", recipes.getId(), "<p>cake</p>");
		File tart = put("Tart", "text/html", recipes.getId(), "<p>tart</p>");
		File jam = put("Jam", "text/html", recipes.getId(), "<p>jam</p>");
		File fig = put("Fig", "text/html", recipes.getId(), "<p>fig</p>");
		File bun = put("Bun", "text/html", recipes.getId(), "<p>bun</p>");
		// The first sync downloads the five new notes, so each gets a local row keyed by its Drive
		// id for the edits below.
		MainActivity activity = signedIn();
		sync(() -> shadowOf(activity).clickMenuItem(R.id.action_sync));
		AndroidNote pieHere = dbs.fetchNoteByDriveId(pie.getId()), cakeHere = dbs.fetchNoteByDriveId(cake.getId());
		edit(pieHere, "Apple pie", "<p>apple pie</p>", 1);
		// dirtymedia 0 marks only metadata as changed, so Drive gets the new title but keeps the
		// old content.
		edit(cakeHere, "Big cake", "<p>not sent</p>", 0);
		// Deleting locally should trash the Drive file and remove the row.
		MyApp.globals.deleteNote(dbs.fetchNoteByDriveId(tart.getId()), activity, true, false);
		AndroidNote lost = dbs.fetchNoteByDriveId(jam.getId());
		// Pointing the row at a Drive id that does not exist makes the sync's update get a 404,
		// after which it inserts the note as a new file.
		lost.setId("gone");
		edit(lost, "Jam", "<p>jam 2</p>", 1);
		other.files().update(recipes.getId(), new File().setTitle("Baking")).execute();
		other.files().update(bun.getId(), new File(), new ByteArrayContent("text/html", "<p>bun 2</p>".getBytes())).execute();
		// Confirms that fig was downloaded first, so its absence after the trash shows the sync
		// removed it.
		assertNotNull(dbs.fetchNoteByDriveId(fig.getId()));
		other.files().trash(fig.getId()).execute();
		sync(() -> shadowOf(activity).clickMenuItem(R.id.action_sync));
		assertEquals("<p>apple pie</p>", content(onDrive("title = 'Apple pie'").get(0)));
		assertEquals("<p>cake</p>", content(onDrive("title = 'Big cake'").get(0)));
		assertEquals(tart.getId(), onDrive("title = 'Tart' and trashed = true").get(0).getId());
		assertNull(dbs.fetchNoteByDriveId(tart.getId()));
		// Two non-trashed files are titled Jam now, and get(1) relies on the listing giving the
		// inserted one second.
		File jam2 = onDrive("title = 'Jam' and trashed = false").get(1);
		assertEquals("<p>jam 2</p>", content(jam2));
		assertEquals("Baking", dbs.fetchCollectionByDriveId(recipes.getId()).getTitle());
		assertEquals("<p>bun 2</p>", dbs.fetchNoteByDriveId(bun.getId()).getContent());
		assertNull(dbs.fetchNoteByDriveId(fig.getId()));
		// pie, cake, jam put (jam by insert after the 404); pie, cake, jam2, bun, the folder come back down
		Map<String, Integer> counts = lastResults();
		assertEquals(3, (int) counts.get("upUpdateCount"));
		assertEquals(1, (int) counts.get("upNewFileCount"));
		assertEquals(5, (int) counts.get("downUpdateCount"));
		assertEquals(0, (int) counts.get("errorCount"));
	}

	/** The debug item full_sync rebuilds the local tables from Drive. */
	@Test
	public void fullSyncRebuildsFromDrive() throws Exception {
		otherDevice();
		// A stored root id and change id make this look like a device that has synced before, not
		// a first sync.
		prefs.edit().putString("cnfid", root.getId()).putLong("changeid", 99).commit();
		CleverNote stale = note("Stale", "<p>old</p>", dbs.fetchCollectionByTitle("Old", true, false), null);
		// A Drive id and clean dirty flags make the stale note look synced, although Drive has no
		// such file, so the rebuild must drop it.
		stale.setId("stale");
		stale.setDirtymeta(0);
		stale.setDirtymedia(0);
		dbs.updateNote(stale);
		MainActivity activity = signedIn();
		sync(() -> shadowOf(activity).clickMenuItem(R.id.full_sync));
		assertNull(dbs.fetchNoteByDriveId("stale"));
		assertEquals("<p>pie</p>", dbs.fetchNoteByDriveId(pie.getId()).getContent());
		// After the rebuild, local notes match Drive's non-trashed files that are not folders, and
		// local collections match the folders directly under the root.
		assertEquals(onDrive("trashed = false and mimeType != '" + FOLDER + "'").size(), count(dbs.fetchAllNotes()));
		assertEquals(onDrive("'" + root.getId() + "' in parents and trashed = false and mimeType = '" + FOLDER + "'").size(), count(dbs.fetchAllCollections()));
	}

	/** A network error, then a refused request mid-sync: each ends the sync and tells the user; the next sync works. */
	@Test
	public void errorsEndTheSyncAndTheNextOneWorks() throws Exception {
		otherDevice();
		MainActivity activity = signedIn();
		// Starting and then stopping a second server yields an address that nothing answers, so
		// the sync's requests fail at the network level.
		DriveStandIn dead = DriveStandIn.start(0);
		dead.stop();
		prefs.edit().putString("driveroot", dead.rootUrl()).commit();
		sync(() -> shadowOf(activity).clickMenuItem(R.id.action_sync));
		// The failure has to reach the user as the "Sync failed" notification.
		waitFor(() -> "CleverNote Sync failed".equals(lastNotificationTitle()));
		prefs.edit().putString("driveroot", drive.rootUrl()).commit();
		sync(() -> shadowOf(activity).clickMenuItem(R.id.action_sync));
		assertEquals("CleverNote Sync done", lastNotificationTitle());
		edit(dbs.fetchNoteByDriveId(pie.getId()), "Pie", "<p>pie 2</p>", 1);
		CleverNote milk = note("Milk", "buy milk", dbs.fetchCollectionByDriveId(recipes.getId()), null);
		// Milk is a peek note, and its text is expected at the start of its Drive description, not
		// in the file content.
		milk.setPeek(true);
		dbs.updateNote(milk);
		// Saved so the check after the refused sync shows the change id did not move.
		long changeId = prefs.getLong("changeid", 0);
		drive.failWith = 401;
		sync(() -> shadowOf(activity).clickMenuItem(R.id.action_sync));
		waitFor(() -> "CleverNote Sync failed".equals(lastNotificationTitle()));
		// The syncing flag must be cleared even though the sync failed, or later syncs would wait
		// on it.
		assertFalse(MyApp.globals.isSyncing);
		assertEquals(changeId, prefs.getLong("changeid", 0));
		drive.failWith = 0;
		sync(() -> shadowOf(activity).clickMenuItem(R.id.action_sync));
		assertEquals("<p>pie 2</p>", content(onDrive("title = 'Pie'").get(0)));
		assertTrue(onDrive("title = 'Milk'").get(0).getDescription().startsWith("buy milk"));
		assertEquals("CleverNote Sync done", lastNotificationTitle());
		// a download cut off midway keeps the note as it was, and the next sync fetches it again
		other.files().update(pie.getId(), new File(), new ByteArrayContent("text/html", "<p>pie 3</p>".getBytes())).execute();
		// With downloads cut short, the note must keep its last good content, and the next full
		// download replaces it.
		drive.cutDownloads = true;
		sync(() -> shadowOf(activity).clickMenuItem(R.id.action_sync));
		assertEquals("<p>pie 2</p>", dbs.fetchNoteByDriveId(pie.getId()).getContent());
		drive.cutDownloads = false;
		sync(() -> shadowOf(activity).clickMenuItem(R.id.action_sync));
		assertEquals("<p>pie 3</p>", dbs.fetchNoteByDriveId(pie.getId()).getContent());
	}

	/** With auto sync on, a sync request goes to the sync framework, whose call into SyncService's adapter syncs (a Drive new to the app). */
	@Test
	public void autoSyncThroughSyncAdapter() throws Exception {
		prefs.edit().putBoolean("syncauto", true).commit();
		signedIn();
		Account account = new Account(ME, "couk.cleverthinking.cn6.sync");
		String authority = "couk.cleverthinking.cn6.sync.provider";
		// Signing in with auto sync on hands a request to the sync framework. Robolectric records
		// it but does not run the adapter, so the test binds SyncService below.
		assertTrue(ShadowContentResolver.getStatus(account, authority).syncRequests > 0);
		assertTrue(ContentResolver.getSyncAutomatically(account, authority));
		// the host's part: bind the service and start a sync as the system does
		ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncService.class).create().get()
				.onBind(new Intent("android.content.SyncAdapter")));
		// The adapter's startSync is then handled as a call from the system uid.
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		sync(() -> {
			try {
				// Progress and results sent to this context are ignored. The test waits on
				// SYNC_COMPLETE instead.
				adapter.startSync(new ISyncContext.Stub() {
					@Override public void sendHeartbeat() { }
					@Override public void onFinished(SyncResult result) { }
				}, authority, account, new Bundle());
			} catch (Exception e) { throw new RuntimeException(e); }
		});
		// No otherDevice() here, so Drive starts empty. The app must create exactly one CleverNote
		// folder in Drive's root and store its id as cnfid.
		List<File> made = onDrive("title = 'CleverNote' and 'root' in parents");
		assertEquals(1, made.size());
		assertEquals(made.get(0).getId(), prefs.getString("cnfid", null));
		assertEquals(1, onDrive("title = 'Unfiled Notes' and '" + made.get(0).getId() + "' in parents").size());
		// The root folder only holds the folders, so it gets no local collection.
		assertNull(dbs.fetchCollectionByDriveId(made.get(0).getId()));
	}

	/** DummyMainActivity lists Drive's changes once an account is picked and access granted, then uploads the camera's picture. */
	@Test
	public void dummyMainActivityListsAndUploads() throws Exception {
		otherDevice();
		// Registers MediaHost under the media authority so that calls to it reach this provider.
		Robolectric.setupContentProvider(MediaHost.class, MediaStore.AUTHORITY);
		DummyMainActivity activity = Robolectric.buildActivity(DummyMainActivity.class).setup().get();
		ShadowActivity sa = shadowOf(activity);
		// Makes the first token request throw UserRecoverableAuthException, whose intent the
		// activity starts to ask for consent.
		GoogleAuthUtil.consentNeededFor = ME;
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ME));
		// the camera, and from the listing's thread the request for consent, in either order
		ShadowActivity.IntentForResult[] started = {null, null};
		waitFor(() -> {
			// Each poll drains every activity started so far and sorts it by action: the camera
			// into slot 0, anything else into slot 1.
			for (ShadowActivity.IntentForResult r; (r = sa.getNextStartedActivityForResult()) != null; )
				started[MediaStore.ACTION_IMAGE_CAPTURE.equals(r.intent.getAction()) ? 0 : 1] = r;
			return started[0] != null && started[1] != null;
		});
		Intent camera = started[0].intent;
		// Cleared before consent is granted so that the retried token request succeeds.
		GoogleAuthUtil.consentNeededFor = null;
		sa.receiveResult(started[1].intent, Activity.RESULT_OK, null);
		// Waits for the activity's log line under tag "TAG" that reports the listing's counts.
		waitFor(() -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.equals("counts = 2/1")));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		java.io.File shot = new java.io.File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		// Four bytes are written, so the uploaded file's size must be 4.
		try (FileOutputStream out = new FileOutputStream(shot)) { out.write(new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2}); }
		sa.receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> onDrive("mimeType = 'image/jpeg'").size() == 1);
		File up = onDrive("mimeType = 'image/jpeg'").get(0);
		assertEquals(shot.getName(), up.getTitle());
		assertEquals(4, (long) up.getFileSize());
	}

	// ---- helpers

	/** The host's media provider, which the platform asks to scan a camera's file:// output. */
	public static class MediaHost extends ContentProvider {
		/**
		 * Answers any method by wrapping arg as a file Uri under EXTRA_STREAM. The other overrides
		 * do nothing and return null or 0.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
			return b;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Main screen with an account already chosen and the auto-sync question already answered. */
	MainActivity signedIn() {
		// A stored "gmail" pref skips the account chooser, and "1autosync" set to false skips the
		// auto-sync dialog.
		prefs.edit().putString("gmail", ME).putBoolean("1autosync", false).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Starts a sync and waits, idling the UI thread, until it has ended. */
	void sync(Runnable start, Runnable... whileWaiting) throws Exception {
		// Cleared before starting so that an event from an earlier sync cannot end this wait. The
		// wait also needs isSyncing to be false, because the event can arrive before that flag
		// drops.
		completed = false;
		start.run();
		waitFor(() -> {
			for (Runnable r : whileWaiting) r.run();
			return completed && !MyApp.globals.isSyncing;
		});
	}

	void waitFor(Callable<Boolean> done) throws Exception {
		// Polls every 50 ms for up to 40 seconds and fails with "timed out" after that. Each round
		// idles the main looper so that posted UI work, such as dialogs and result callbacks, can
		// run.
		for (long end = System.currentTimeMillis() + 40000; !done.call(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
		}
		// One more idle runs whatever the last step posted before the caller makes its assertions.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * A null parent leaves the file in Drive's root. A null content makes a metadata-only insert,
	 * which is how folders are made.
	 */
	File put(String title, String mime, String parent, String content) throws IOException {
		File f = new File().setTitle(title).setMimeType(mime);
		if (parent != null) f.setParents(Collections.singletonList(new ParentReference().setId(parent)));
		return content == null ? other.files().insert(f).execute()
				: other.files().insert(f, new ByteArrayContent(mime, content.getBytes())).execute();
	}

	List<File> onDrive(String q) throws IOException {
		return other.files().list().setQ(q).execute().getItems();
	}

	String content(File f) throws IOException {
		// Downloads through other's request factory, so the request carries the same Bearer token.
		return other.getRequestFactory().buildGetRequest(new GenericUrl(f.getDownloadUrl())).execute().parseAsString();
	}

	CleverNote note(String title, String content, Collection in, String tag) {
		CleverNote n = new CleverNote();
		n.setTitle(title);
		n.setContent(content);
		n.setFid(in.get_id());
		// Dirty media makes the sync upload the content, not just the metadata.
		n.setDirtymedia(1);
		if (tag != null) n.addTag(tag);
		MyApp.globals.doNewNote(MyApp.getContext(), n);
		return n;
	}

	/** What the editor leaves behind: dirty metadata, and dirty media when the content changed. */
	void edit(AndroidNote n, String title, String content, int dirtymedia) {
		n.setTitle(title);
		n.setContent(content);
		n.setDirtymeta(1);
		n.setDirtymedia(dirtymedia);
		dbs.updateNote(n);
	}

	static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		// Closes the cursor that the caller opened and handed over.
		return n;
	}

	String lastNotificationTitle() {
		// Reads the notification posted with id 0 and gives null when there is none.
		Notification n = shadowOf((NotificationManager) MyApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	/** The counts of the last SyncResults the sync wrote to the app's log. */
	static Map<String, Integer> lastResults() {
		String last = null;
		// Keeps the last log line that starts with "[DSP74]".
		for (String s : MyLog.getLogArray()) if (s.startsWith("[DSP74]")) last = s;
		Map<String, Integer> m = new HashMap<String, Integer>();
		// Collects each word ending in Count with the number after it. For example, "upUpdateCount
		// 3 errorCount 0" maps upUpdateCount to 3 and errorCount to 0.
		for (Matcher x = Pattern.compile("(\\w+Count)\\s+(\\d+)").matcher(last); x.find(); ) m.put(x.group(1), Integer.parseInt(x.group(2)));
		return m;
	}
}
