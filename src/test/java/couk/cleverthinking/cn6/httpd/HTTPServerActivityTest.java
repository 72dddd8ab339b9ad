/*
 * Robolectric tests that start HTTPServerActivity with the emulated wifi address set to loopback,
 * then fetch pages from its embedded server over real HTTP connections. Setup writes a slide page
 * into the external Download folder and reads the server address the activity displays. Every
 * request goes through get, which returns the status code and body as one string. The flip tests
 * set the current note through MyApp.globals and check the script the server returns. Teardown
 * reads the activity's private server field by reflection and stops it, so the next test can bind
 * the port again.
 */
package couk.cleverthinking.cn6.httpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Scanner;

import couk.cleverthinking.cn6.R;
import couk.cleverthinking.cn6.app.MyApp;
import couk.cleverthinking.cndb.AndroidNote;
import couk.cleverthinking.cndb.CleverNote;

@RunWith(RobolectricTestRunner.class)
public class HTTPServerActivityTest {

	/**
	 * Kept so that teardown and the resume test reach the same activity instance.
	 */
	private ActivityController<HTTPServerActivity> controller;
	private String address;

	@Before
	public void startActivity() throws IOException {
		// the device's wifi address is this machine's loopback
		Context context = RuntimeEnvironment.getApplication();
		// The shadow WifiManager hands back this info as its connection info, so the activity
		// reads loopback as the device address.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// The page is written before setup so it exists when the server first answers; tests
		// compare its exact body.
		File download = new File(Environment.getExternalStorageDirectory(), "Download");
		download.mkdirs();
		FileWriter w = new FileWriter(new File(download, "slides.html"));
		w.write("<p>slide page</p>");
		w.close();

		controller = Robolectric.buildActivity(HTTPServerActivity.class).setup();
		address = ((TextView) controller.get().findViewById(R.id.ipaddr)).getText().toString();
	}

	@After
	public void stopServer() {
		// onStop starts the server again, so it outlives the activity: stop it for the next test
		Object server = ReflectionHelpers.getField(controller.get(), "server");
		if (server != null) {
			((NanoHTTPD) server).stop();
		}
	}

	private String get(String path) throws IOException {
		// For example, get("/nosuch.html") yields a string that starts with "404 ".
		HttpURLConnection c = (HttpURLConnection) new URL(address + path).openConnection();
		// A stalled server fails the test after ten seconds instead of hanging it.
		c.setReadTimeout(10000);
		int code = c.getResponseCode();
		// HttpURLConnection throws from getInputStream on a 4xx or 5xx status, so error bodies are
		// read from getErrorStream.
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		return code + " " + read(in);
	}

	private static String read(InputStream in) {
		// The "\A" delimiter matches only at the start of input, so a single next() returns the
		// whole stream; an empty stream leaves hasNext false and gives "".
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	/**
	 * Builds a note with only an id and content; the flip test gives each note its own id.
	 */
	private static AndroidNote note(long id, String content) {
		AndroidNote note = new CleverNote();
		note.set_id(id);
		note.setContent(content);
		return note;
	}

	@Test
	public void startingShowsTheAddressTheServerAnswersOn() throws IOException {
		assertEquals("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":8888", address);
		assertEquals("200 <p>slide page</p>", get("/slides.html"));
	}

	@Test
	public void flipJsServesTheSlideOfANewlyCurrentNoteOnce() throws IOException {
		// Content after "slide#:" up to the space is the slide served: "3" here; the second
		// request for the same note gets an empty flip.
		MyApp.globals.setCurrentNote(note(1, "Intro slide#:3 more text"));
		assertEquals("200 flip('3');", get("/assets/flip.js"));
		assertEquals("200 flip('');", get("/assets/flip.js"));

		// the page reports the flip; the activity toasts it on the UI thread
		assertEquals(200, Integer.parseInt(get("/assets/flipped").substring(0, 3)));
		// Runs the toast the activity posted to the main thread before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("flipped to 3", ShadowToast.getTextOfLatestToast());

		MyApp.globals.setCurrentNote(note(2, "slide#:12\nnext"));
		// A query string still reaches flip.js; the slide number ends at the newline, giving "12".
		assertEquals("200 flip('12');", get("/assets/flip.js?t=1"));
		MyApp.globals.setCurrentNote(note(3, "no slide here"));
		assertEquals("200 flip('');", get("/assets/flip.js"));
	}

	@Test
	public void assetsAndDownloadFilesAreServedAndMissingOnesAreErrors() throws IOException {
		String flipper = get("/assets/flipper.js");
		// The body must carry the quoted server address and no AndroidIP text left over.
		assertTrue(flipper, flipper.startsWith("200 ") && flipper.contains("\"" + address + "\""));
		assertTrue(!flipper.contains("AndroidIP"));

		// /assets/cnw4/... is served from the web/cnw4/... asset, and the ?x=1 query does not
		// change the file chosen.
		InputStream page = controller.get().getAssets().open("web/cnw4/editpopupAmin.html");
		assertEquals("200 " + read(page), get("/assets/cnw4/editpopupAmin.html?x=1"));
		assertEquals("200 <p>slide page</p>", get("/slides.html"));

		// Missing files give 404 both in the Download folder and under /assets, including a .map
		// name beside an existing script.
		assertEquals(404, Integer.parseInt(get("/nosuch.html").substring(0, 3)));
		assertEquals(404, Integer.parseInt(get("/assets/nosuch.js").substring(0, 3)));
		assertEquals(404, Integer.parseInt(get("/assets/flipper.js.map").substring(0, 3)));
	}

	@Test
	public void resumingRestartsTheServerOnTheSamePort() throws IOException {
		Object before = ReflectionHelpers.getField(controller.get(), "server");
		// Pausing and resuming must leave a new, non-null server instance answering on the same
		// address.
		controller.pause().resume();
		Object after = ReflectionHelpers.getField(controller.get(), "server");
		assertNotNull(after);
		assertNotSame(before, after);
		assertEquals("200 <p>slide page</p>", get("/slides.html"));
	}
}
