/*
 * Runs an embedded HTTP server on port 8888 while this screen is active. Web files packaged in the
 * app are served under /assets, and any other path is served from the Download folder on external
 * storage. A browser page uses script endpoints to flip slides. The inner server routes each
 * request by its URI prefix. The shared ipAddressString is set in startServer from the WiFi
 * address and can later be replaced in serve from the request's Host header; lastFlip and
 * previousNote carry slide state from one request to the next.
 */
package couk.cleverthinking.cn6.httpd;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import couk.cleverthinking.cn6.R;
import couk.cleverthinking.cn6.app.MyApp;
import couk.cleverthinking.cndb.AndroidNote;
import couk.cleverthinking.mylog.MyLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class HTTPServerActivity extends Activity {

	File generalDir;
	File assetsDir;

	/**
	 * Cleared when WiFi reports no address; set again by the first request whose Host header
	 * passes isHostAndPort, so the Host header is adopted at most once per such loss.
	 */
	protected boolean haveServerIpAddress = true;
	protected final boolean MULTIPLE_VIEWERS = false;

	private final static int PORT = 8888;
	private MyHTTPD server;
	private Handler handler = new Handler();

	TextView ipaddr;
	TextView textIpaddr;
	private String ipAddressString = "";

	/**
	 * Compared by id so flip.js sends a slide id only on the first request after a different note
	 * becomes current; later requests for the same note get flip('').
	 */
	private AndroidNote previousNote;

	boolean serverOK = true;
	/**
	 * Written by the flip.js branch and shown in the toast raised by a /assets/flipped request.
	 */
	public String lastFlip = "";// keep track of last flip we served, since there's no realy facility to detect when
	// it's been used

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeViews();
		setDirectory();
		if (serverOK) {
			startServer();
			if (!isConnected()) {
				Toast.makeText(this, "No Connection to:" + ipAddressString, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "No Directory Containing Designated File Found.", Toast.LENGTH_SHORT).show();
		}

	}

	private void setDirectory() {
		generalDir = new File(Environment.getExternalStorageDirectory() + "/Download");
	}

	private void initializeViews() {
		setContentView(R.layout.httpserver);
		ipaddr = (TextView) findViewById(R.id.ipaddr);
		textIpaddr = (TextView) findViewById(R.id.ipaddr);
	}

	private void startServer() {
		final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		final int ip = wifiInfo.getIpAddress();

		final String ipString = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
		ipAddressString = "http://" + ipString + ":" + PORT;

		String appendAdvice = "";
		if (ipAddressString.equalsIgnoreCase("http://" + "0.0.0.0" + ":" + PORT)) {
			haveServerIpAddress = false;
			ipAddressString = "http://" + "127.0.0.1" + ":9999";
			appendAdvice = "\n\rCould not determine IP adddress. This is probably because the "
					+ "device is running a WiFi hotspot. Connect a client to the hotspot SSID and " + "use its IP address, ending in .1 It often seems to be 192.168.43.1";
		}
		try {
			textIpaddr.setText("http://" + ipString + ":" + PORT + appendAdvice);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// If the constructor throws, server stays null, which the null checks in onResume and
			// onStop allow for.
			server = new MyHTTPD();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isConnected() {
		boolean connected = false;
		ConnectivityManager connMgr;
		try {
			connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
			// With no active connected network the HTTP probe is skipped. Otherwise only a 200
			// reply within the one-second connect timeout counts, and any exception yields false.
			if (netInfo == null || !netInfo.isConnected()) {
				return false;
			}
			URL url = new URL(ipAddressString);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Connection", "close"); // Set header
			connection.setConnectTimeout(1000); // Set Timeout
			connection.connect();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Toast.makeText(this, "Connected To:" + ipAddressString, Toast.LENGTH_SHORT).show();
				connected = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			connected = false;
		}
		return connected;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stopping the old instance first frees the port before startServer binds it again.
		if (server != null) {
			server.stop();
			server = null;
		}
		startServer();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (server != null) {
			server.stop();
			server = null;
		}
		startServer();
	}

	private void showToast(final String message) {
		try {

			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// Toast.makeText throws on a thread without a Looper, such as a server thread. The
			// handler was created with the activity, so posting to it runs the toast there
			// instead.
			try { // off the UI thread: show it there
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(HTTPServerActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				});
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}

	private String convertStreamToString(java.io.InputStream is) {
		// The \A delimiter matches only at the start of input, so next() returns the whole stream
		// as one token; an empty stream gives "".
		java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	private class MyHTTPD extends NanoHTTPD {

		private static final String ASSETS_PREFIX = "/assets";
		private static final String SLIDE_NUM = "slide#:";

		public MyHTTPD() throws IOException {
			super(PORT, generalDir);
		}

		private boolean isHostAndPort(String host) {
			// Accepts a host name or IPv4 address with an optional port, or a bracketed IPv6
			// address with an optional port; a value with spaces or slashes fails.
			return host != null && host.matches("[A-Za-z0-9.\\-]+(:[0-9]+)?|\\[[0-9A-Fa-f:.%A-Za-z]+\\](:[0-9]+)?");
		}

		@Override
		public Response serve(String uri, String method, Properties header, Properties parms, Properties files) {
			Iterator headerIterator = header.entrySet().iterator();
			while (headerIterator.hasNext()) {
				Map.Entry entry = (Map.Entry) headerIterator.next();
				MyLog.d(entry.getKey() + " : " + entry.getValue());
			}
			if (!haveServerIpAddress) {
				if (header.containsKey("host") && isHostAndPort(header.getProperty("host"))) {
					ipAddressString = "http://" + header.getProperty("host"); // will have a trailing no such as :8888
					haveServerIpAddress = true;
				}
			}
			MyLog.d("[H198] uri is " + uri + " host is " + ipAddressString);
			Response r = new Response();
			// The three specific /assets paths are tested before the general /assets prefix, which
			// would otherwise serve them as plain asset files.
			if (uri.startsWith("/assets/flipped")) {
				// javascript sent page indercept for next slide actioned
				HTTPServerActivity.this.handler.post(new Runnable() {
					@Override
					public void run() {
						// do your UI updates HERE - UI thread
						showToast("flipped to " + lastFlip);
					}
				});
				// Only an acknowledgement: the reply has a status and no body.
				r.status = "200 OK";
				return r;

			} else if (uri.startsWith("/assets/flip.js")) {
				// javascript sent page
				AndroidNote note = MyApp.globals.getCurrentNote();
				String slideConstant = "";
				if (note != null && (previousNote == null || note.get_id() != previousNote.get_id())) {
					// new note selected; serve javascript
					int slideCommandPos;
					if ((slideCommandPos = note.getContent().indexOf(SLIDE_NUM)) > -1) {
						// For content "intro slide#:part-2 next", the text after the marker is
						// "part-2 next". The regex then cuts everything from the first character
						// that is not a letter, digit or hyphen, giving "part-2"; (?s) lets the
						// cut run across line breaks.
						slideConstant = note.getContent().substring(slideCommandPos + SLIDE_NUM.length()).replaceFirst("(?s)[^A-Za-z0-9-].*", "");
						// if there's more content after flip command, trim it off...
						lastFlip = slideConstant;
					}
				}
				previousNote = note;
				String jslines = "flip('" + slideConstant + "');";
				MyLog.d("[HSA238] serving " + jslines);
				r.data = new ByteArrayInputStream(jslines.getBytes());
				r.mimeType = "application/javascript";
				r.status = "200 OK";
				return r;
			} else if (uri.startsWith("/assets/flipper.js")) {
				// javascript request
				MyLog.d("request for flipper.js");
				String assetUri = "";
				InputStream is = null;
				try {
					// "/assets/flipper.js?v=3" loses its query to give "/assets/flipper.js", then
					// its prefix to give "/flipper.js", and is opened as "web/flipper.js".
					assetUri = "web" + uri.replaceFirst("\\?.*", "").replaceFirst(ASSETS_PREFIX, "");
					MyLog.d("request for flipper.js - resolved to " + assetUri);
					is = getAssets().open(assetUri);
					if (is == null) {
						MyLog.e("null input stream openning " + assetUri);
						return null;
					}
				} catch (IOException e1) {
					MyLog.e("[HSA333] exception " + e1 + " opening " + assetUri);
					e1.printStackTrace();
					return new Response("404 Not Found", "text/plain", "Error 404, file not found.");
				}
				String jslines;
				try {
					jslines = convertStreamToString(is);
					is.close();
				} catch (Exception ex) {
					showToast("[HSA324] exception opening " + assetUri);
					MyLog.e("[HSA324] exception opening " + assetUri, ex);
					return null;
				}
				// intercept flipper and replace AndroidIP with correct IP address for this device
				jslines = jslines.replaceAll("AndroidIP", ipAddressString);
				ByteArrayInputStream interceptStream = new ByteArrayInputStream(jslines.getBytes());
				r.mimeType = "application/javascript";
				r.data = interceptStream;
				r.status = "200 OK";
				return r;
			} else if (uri.startsWith(ASSETS_PREFIX)) {
				// note that these files are served as resources from the apk
				InputStream assetStream = null;
				// remove GET params...strip off everything after a '?'

				try {
					// Uses the same query and prefix stripping as flipper.js, but leaves the MIME
					// type unset.
					assetStream = getAssets().open("web" + uri.replaceFirst("\\?.*", "").replaceFirst(ASSETS_PREFIX, ""));
				} catch (IOException e1) {
					e1.printStackTrace();
					return new Response("404 Not Found", "text/plain", "Error 404, file not found.");
				}
				r.data = assetStream;
				r.status = "200 OK";
				return r;
			}
			MyLog.d("attempting to serve " + uri + " from root " + generalDir.getAbsolutePath());
			// Any URI outside /assets is served from the Download folder set in setDirectory.
			return super.serveFile(uri, header, generalDir, true);
		}
	}

}
