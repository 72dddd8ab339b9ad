package couk.cleverthinking.cn6.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import couk.cleverthinking.cn6.app.Statics;
import couk.cleverthinking.mylog.MyLog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Gcm {

	static GoogleCloudMessaging gcm;

	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	public static boolean checkPlayServices(Activity activity) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 9000).show();
			} else {
				MyLog.i("This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	public static String getRegistrationId(Context context) {
		String registrationId = Statics.getPrefs().getString("gcmregid", "");
		if (registrationId.isEmpty()) {
			MyLog.i("[G86] Registration not found.");
			return "";
		}
		int registeredVersion = Statics.getPrefs().getInt("appversion", Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		MyLog.d("curr v reg" + currentVersion + " v " + registeredVersion);
		if (registeredVersion != currentVersion) {
			MyLog.i("App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private static void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = Statics.getPrefs();
		int appVersion = getAppVersion(context);
		MyLog.i("[G126] Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("gcmregid", regId);
		editor.putInt("appversion", appVersion);
		editor.commit();
	}

	public static void registerInBackground(final Context context, final String oldRegId) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					MyLog.d("[G152] about to register with gcm...");
					String regId = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regId;
					MyLog.d("[G154] cn6 reg id " + regId);

					// send the registration ID to the server, which tells our peers about it
					sendRegistrationIdToGae(regId, oldRegId);

					// Persist the regID - no need to register again.
					storeRegistrationId(context, regId);
				} catch (Exception ex) {
					MyLog.e("[G167] exception performing registration " + ex, ex);
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}
		}.execute(null, null, null);
	}

	public static void sendMessageAsync(final GCMessage gcMessage, final long msDelay) {
		new Thread() {
			public void run() {
				try {
					if (msDelay > 0) {
						Thread.sleep(msDelay);
					}
					sendMessage(gcMessage);
				} catch (Exception e) {
					MyLog.e("[G93] Exception sending gcm message " + e, e);
				}
			}
		}.start();
	}

	private static void sendMessage(GCMessage gcm) {
		URL url;
		try {
			url = new URL(endpoint("/gcm/send", "https://android.googleapis.com/gcm/send"));
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url.toString());
			httpPost.setHeader("Content-Type", "application/json");
			httpPost.setHeader("Authorization", "key=YOUR_GCM_API_KEY");
			StringEntity postingString = new StringEntity(new Gson().toJson(gcm));// convert the pojo to json
			httpPost.setEntity(postingString);
			MyLog.d("[G216] ==POST== " + new Gson().toJson(gcm) + " to url " + url);
			HttpResponse response = httpClient.execute(httpPost);
			int sc = response.getStatusLine().getStatusCode();
			MyLog.i("[G219]http resp " + sc);
			if (sc == 200) {
				String respBody = EntityUtils.toString(response.getEntity());
				JSONObject jObj = new JSONObject(respBody);
			} else {
				MyLog.e("[G226] http resp " + response.getStatusLine().getReasonPhrase());
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			MyLog.e("[G228] exception doing sendmessage " + e, e);
		}

	}

	private static void sendRegistrationIdToGae(String regId, String oldRegId) throws IllegalStateException {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(endpoint("/gcm1reg", "http://sync.example/gcm1reg"));
		try {
			String gid = Statics.getPrefs().getString("gmail", null);
			if (gid == null) {
				return;
			}

			httpPost.setEntity(new StringEntity("{\"oldRegId\":\"" + oldRegId + "\",\"regId\":\"" + regId + "\",\"gid\":\"" + gid + "\"}"));
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			HttpResponse response = httpClient.execute(httpPost);
			MyLog.i("[G264] reg id posted to http://sync.example/gcm1reg " + regId);
			String respBody = EntityUtils.toString(response.getEntity());
			MyLog.d(respBody);

			// server has now returned all currently registered devices.
			// we should post a GCM message to all devices saying our regid is
			// now current

			GCMessage gcm = new Gson().fromJson(respBody, GCMessage.class);
			MyLog.d("[G273] got " + gcm.getRegistration_ids().length + " reg ids of ");
			// get all regids from the server and add them to a set to weed out
			// repetitions
			HashSet<String> set = new HashSet<String>();
			set.addAll(new ArrayList<String>(Arrays.asList(gcm.getRegistration_ids())));
			String newRids = TextUtils.join(" ", set.toArray());
			newRids = newRids.replaceAll(regId, ""); // remove my own
			newRids = newRids.replaceFirst("^ ", "");
			newRids = newRids.replaceFirst(" $", "");
			newRids = newRids.replaceAll("  ", " ");

			Statics.getPrefs().edit().putString("gcmallregids", newRids).commit();

			MyLog.d("[G280] reg ids now " + Statics.getPrefs().getString("gcmallregids", "--empty--"));
			gcm.setData(new GCMessage.NewRegMessage(regId, oldRegId));
			gcm.setRegistration_ids(set.toArray(new String[] {}));
			MyLog.d("[G285] sending our reg to all peers (incl ourselves)");
			sendMessageAsync(gcm, 0);

		} catch (Exception e) {
			MyLog.e("[G293] exception posting reg id to http://sync.example/gcm1reg " + e, e);

			throw new IllegalStateException("[G286] Posting reg to gae failed (see earlier error)");
		}
	}

	// the "gcmserver" preference (a server base such as http://localhost:8080) points both endpoints elsewhere
	static String endpoint(String path, String dflt) {
		String base = Statics.getPrefs().getString("gcmserver", null);
		return base == null ? dflt : base + path;
	}

	public static void sendSyncBroadcast(long msDelay) {
		GCMessage gcm = new GCMessage();
		MyLog.d("[G306] regids = " + Statics.getPrefs().getString("gcmallregids", "--empty--"));
		String[] allRids = (Statics.getPrefs().getString("gcmallregids", "")).replaceFirst(Statics.getPrefs().getString("gcmregid", ""), "").trim().split(" +");

		if (allRids.length == 1 && allRids[0].isEmpty()) return; // no peers to tell
		gcm.setRegistration_ids(allRids); // send to everyone except ourselves
		gcm.setCollapse_key("sync");
		sendMessageAsync(gcm, msDelay);

	}

}
