/*
 * Tests GCM registration and incoming pushes against a GcmServer stub, whose base address is put
 * into the gcmserver preference. Registration tests start MainActivity, then wait on preferences
 * and on the stub's queue of bodies posted to the push endpoint. They check the stub's id list for
 * the account, the stored ids of the other devices and the NEWREG data. Push tests broadcast a
 * RECEIVE intent and check the sync request or the updated gcmallregids.
 */
package couk.cleverthinking.cn6.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

import couk.cleverthinking.cn6.app.Statics;
import couk.cleverthinking.cn6.ui.MainActivity;
import couk.cleverthinking.stubs.GcmServer;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {

	static final String ME = "me@example.com";
	GcmServer server;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		server = new GcmServer();
		prefs = Statics.getPrefs();
		// Clearing the stored id, the peer ids and the app version makes the app register afresh.
		// syncauto starts false so a push requests no sync unless a test turns it on.
		prefs.edit().remove("gcmregid").remove("gcmallregids").remove("appversion").putBoolean("syncauto", false)
				.putString("gmail", ME).putString("gcmserver", server.base()).commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls up to 200 times 50 ms, about 10 s, while the preference still equals unlike. It then
	 * returns whatever is stored, so a timeout surfaces as a failed assertion on the old value.
	 */
	private String awaitPref(String key, String unlike) throws InterruptedException {
		for (int i = 0; i < 200 && unlike.equals(prefs.getString(key, "")); i++) {
			Thread.sleep(50);
		}
		return prefs.getString(key, "");
	}

	/**
	 * Waits up to 10 s for the next JSON body the stub received at its push endpoint.
	 */
	private JsonObject awaitSent() throws InterruptedException {
		JsonObject msg = server.sent.poll(10, TimeUnit.SECONDS);
		assertNotNull("nothing reached the push endpoint", msg);
		return msg;
	}

	@Test
	public void startRegistersOnceTellsPeersAndStoresIds() throws Exception {
		server.ids(ME).add("peerA");
		Robolectric.buildActivity(MainActivity.class).setup();

		String myId = awaitPref("gcmregid", "");
		assertFalse(myId.isEmpty());
		// The new id is appended after the existing peer. gcmallregids keeps only the other
		// devices' ids, not this device's own.
		assertEquals(Arrays.asList("peerA", myId), server.ids(ME));
		assertEquals("peerA", prefs.getString("gcmallregids", null));
		assertEquals(294, prefs.getInt("appversion", 0));
		JsonObject msg = awaitSent();
		JsonObject data = msg.getAsJsonObject("data");
		assertEquals("NEWREG", data.get("cmd").getAsString());
		assertEquals(myId, data.get("reg").getAsString());
		// The NEWREG message is addressed to the peers, so peerA learns the new id.
		assertTrue(msg.get("registration_ids").toString().contains("\"peerA\""));

		// same app version: no second registration
		Robolectric.buildActivity(MainActivity.class).setup();
		// The second start finds a stored id and a matching version. Within 1 s nothing is pushed,
		// and both the stored id and the stub's two ids stay the same.
		assertNull(server.sent.poll(1, TimeUnit.SECONDS));
		assertEquals(myId, prefs.getString("gcmregid", null));
		assertEquals(2, server.ids(ME).size());
	}

	@Test
	public void newAppVersionReplacesOldIdOnServer() throws Exception {
		server.ids(ME).addAll(Arrays.asList("oldId", "peerA"));
		// Storing an older app version alongside oldId forces a new registration.
		prefs.edit().putString("gcmregid", "oldId").putInt("appversion", 293).commit();
		Robolectric.buildActivity(MainActivity.class).setup();

		String myId = awaitPref("gcmregid", "oldId");
		// The new id takes oldId's place at the same position in the stub's list. The NEWREG data
		// carries oldId as oldReg.
		assertEquals(Arrays.asList(myId, "peerA"), server.ids(ME));
		assertEquals("peerA", prefs.getString("gcmallregids", null));
		assertEquals("oldId", awaitSent().getAsJsonObject("data").get("oldReg").getAsString());
	}

	private void push(String... extras) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("couk.cleverthinking.cn6");
		intent.putExtra("from", "sender");
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
		app.sendBroadcast(intent);
		// Idling the main looper runs the receiver, which must hand the intent on to
		// GcmIntentService.
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void pushWithoutCmdRequestsSyncWhenAuto() {
		Account account = new Account(ME, "couk.cleverthinking.cn6.sync");
		push("collapse_key", "sync");
		// With syncauto false, a push without cmd leaves no sync status for the account. Once
		// syncauto is true, the same push makes exactly one request.
		assertNull(ShadowContentResolver.getStatus(account, "couk.cleverthinking.cn6.sync.provider"));

		prefs.edit().putBoolean("syncauto", true).commit();
		push("collapse_key", "sync");
		assertEquals(1, ShadowContentResolver.getStatus(account, "couk.cleverthinking.cn6.sync.provider").syncRequests);
	}

	@Test
	public void newRegPushAddsReplacesOrIgnores() {
		// gcmallregids is space-separated. An empty oldReg appends the new id, giving "peerA peerB
		// peerC". An oldReg that is present is replaced in place, giving "peerA2 peerB peerC". A
		// reg already in the list changes nothing.
		prefs.edit().putString("gcmallregids", "peerA peerB").commit();
		push("cmd", "NEWREG", "reg", "peerC", "oldReg", "");
		assertEquals("peerA peerB peerC", prefs.getString("gcmallregids", null));
		push("cmd", "NEWREG", "reg", "peerA2", "oldReg", "peerA");
		assertEquals("peerA2 peerB peerC", prefs.getString("gcmallregids", null));
		push("cmd", "NEWREG", "reg", "peerB", "oldReg", "");
		assertEquals("peerA2 peerB peerC", prefs.getString("gcmallregids", null));
	}
}
