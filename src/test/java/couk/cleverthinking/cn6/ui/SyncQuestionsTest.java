/*
 * Robolectric tests of the sync menu item on a signed-in MainActivity: depending on the state, it
 * opens the Google account picker or asks whether to turn on auto sync. The setup stores an
 * account and points Drive and the GCM server at a closed local port, so every sync a test starts
 * fails. Tests click sync and then check the picker intent, the dialog's buttons, the "syncauto"
 * preference and the snack view. Tests that start a sync wait for its failure notification before
 * pausing the activity or syncing again.
 */
package couk.cleverthinking.cn6.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;

import couk.cleverthinking.cn6.R;
import couk.cleverthinking.cn6.app.Statics;

/** The questions MainActivity.doSync asks: which account (AccountPicker), then auto sync (Dialog, SnackBar). */
@RunWith(RobolectricTestRunner.class)
public class SyncQuestionsTest {

	/**
	 * Written in the setup before the activity exists and read back by the tests to check what the
	 * dialog buttons stored.
	 */
	SharedPreferences prefs;
	ActivityController<MainActivity> controller;

	@Before
	public void signedInMainScreen() throws Exception {
		// Drive and the GCM server point at a closed port on this machine: the sync started ends in its error path
		ServerSocket s = new ServerSocket(0);
		String closed = "http://localhost:" + s.getLocalPort();
		s.close();
		prefs = Statics.getPrefs();
		// commit() writes the values at once, before the activity is built on the next line.
		prefs.edit().putString("gmail", "me@example.com").putString("driveroot", closed + "/").putString("gcmserver", closed).commit();
		// setup() takes the activity through create, start and resume, so the menu can be clicked
		// straight away.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * Searches only the most recently shown dialog; found.get(0) throws when no view has the text,
	 * which fails the test.
	 */
	private static View button(String text) {
		ArrayList<View> found = new ArrayList<>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/**
	 * Returns null when no view in the activity's window carries the snack text, so tests can
	 * assert that the snack is gone.
	 */
	private View snack() {
		ArrayList<View> found = new ArrayList<>();
		controller.get().getWindow().getDecorView().findViewsWithText(found, controller.get().getString(R.string.autosync_snack), View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The sync both buttons start runs on a worker thread: wait for it to end (here in its failure notice). */
	private void waitForSyncEnd() throws InterruptedException {
		NotificationManager nm = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls at most 200 times, 50 ms apart (about 10 seconds), before giving up.
		for (int i = 0; i < 200; i++) {
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				// The constant is on the left, so a notification without a title extra compares as
				// false instead of throwing.
				if ("CleverNote Sync failed".equals(n.extras.getString(Notification.EXTRA_TITLE))) return;
			}
			Thread.sleep(50);
			// Idling the main looper each round lets work the sync posts to the main thread run
			// while the test waits.
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError("sync never ended");
	}

	@Test
	public void withoutAccountSyncAsksForAGoogleAccount() {
		// The account is removed after setup, so only this click sees a missing account.
		prefs.edit().remove("gmail").commit();
		shadowOf(controller.get()).clickMenuItem(R.id.action_sync);
		ShadowActivity.IntentForResult picker = shadowOf(controller.get()).getNextStartedActivityForResult();
		assertEquals(225, picker.requestCode);
		// The expected component comes from AccountManager's own chooser intent built with the
		// same account type, rather than from a hard-coded class name.
		assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null).getComponent(),
				picker.intent.getComponent());
		assertArrayEquals(new String[]{"com.google"}, picker.intent.getStringArrayExtra("allowableAccountTypes"));
		// No dialog was shown at all, so the auto-sync question is not asked before an account is
		// chosen.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void acceptTurnsOnAutoSyncAndShowsTheSnackUntilPause() throws Exception {
		shadowOf(controller.get()).clickMenuItem(R.id.action_sync);
		button("ACCEPT").performClick();
		// getLatestDialog still returns the dialog after it is dismissed, so isShowing() is what
		// proves the button closed it.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(prefs.getBoolean("syncauto", false));
		assertTrue(snack().isShown());
		waitForSyncEnd();
		// Pausing only after the sync has ended; after the pause the snack view is no longer in
		// the window.
		controller.pause();
		assertEquals(null, snack());
	}

	@Test
	public void cancelSyncsOnceWithoutAutoSyncAndAsksOnlyOnce() throws Exception {
		shadowOf(controller.get()).clickMenuItem(R.id.action_sync);
		// The first question dialog is kept so the second sync can be checked for not creating a
		// new one.
		Object question = ShadowDialog.getLatestDialog();
		button("CANCEL").performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(prefs.getBoolean("syncauto", false));
		assertEquals(null, snack());
		waitForSyncEnd();
		// the next sync asks nothing
		shadowOf(controller.get()).clickMenuItem(R.id.action_sync);
		// Identity comparison: if the second sync had asked again, a new dialog would be the
		// latest one.
		assertTrue(question == ShadowDialog.getLatestDialog());
		waitForSyncEnd();
	}
}
