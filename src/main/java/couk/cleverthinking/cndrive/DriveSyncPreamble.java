package couk.cleverthinking.cndrive;

import android.app.Activity;
import android.content.Context;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import couk.cleverthinking.cn6.app.EventBusMessage;
import couk.cleverthinking.cn6.app.MyApp;
import couk.cleverthinking.cn6.app.Statics;
import couk.cleverthinking.cndb.DbStorageAdapterI;
import couk.cleverthinking.mylog.MyLog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Runs on a worker thread before and after DriveSync: makes sure the app's root folder exists on
 * Drive (the "cnfid" preference), runs the sync, then stores the next change id, clears
 * isSyncing and posts SYNC_COMPLETE.
 */
public class DriveSyncPreamble {

	/** MainActivity reruns doSync when this request code returns RESULT_OK. */
	static final int IAC_REQUEST_AUTHORIZATION = 224;
	/** Title of the app's root folder in the user's Drive. */
	static final String CN_FOLDER_TITLE = "CleverNote";

	GoogleAccountCredential credential;
	String cnFolderId;
	long startChangeId;
	HashMap<String, String> extras;
	DbStorageAdapterI dbs;

	public DriveSyncPreamble(GoogleAccountCredential credential, String cnFolderId, long startChangeId, HashMap<String, String> extras, DbStorageAdapterI dbs) {
		this.credential = credential;
		this.cnFolderId = cnFolderId;
		this.startChangeId = startChangeId;
		this.extras = extras;
		this.dbs = dbs;
	}

	/**
	 * Returns at once; the work runs on a new thread. mainActivity may be null (the sync adapter).
	 */
	public void doSyncPreamble(final Activity mainActivity, final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				preamble(mainActivity, context);
			}
		}).start();
	}

	private void preamble(Activity mainActivity, Context context) {
		if (MyApp.globals.isSyncing) {
			MyLog.w("[DSP61] sync already in progress. Ignoring");
			return;
		}
		try {
			if (cnFolderId == null) {
				cnFolderId = findOrCreateCnFolder(new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
						.setRootUrl(Statics.getPrefs().getString("driveroot", Drive.DEFAULT_ROOT_URL)).build());
				Statics.getPrefs().edit().putString("cnfid", cnFolderId).commit();
			}
			DriveSync ds = new DriveSync(credential, cnFolderId, startChangeId, extras, dbs);
			DriveSync.SyncResults results = ds.doSync();
			MyLog.i("[DSP74] sync results\n" + results.prettyPrint());
			// DriveSync has already reported an error, reset isSyncing and posted SYNC_COMPLETE
			if (results.exception != null) return;
			Statics.getPrefs().edit().putLong("changeid", results.lastChangeId + 1).commit();
			if (extras != null && extras.containsKey("ssnotify")) SyncNotifications.syncGood(context);
			MyApp.globals.isSyncing = false;
			EventBus.getDefault().post(new EventBusMessage(EventBusMessage.Cmds.SYNC_COMPLETE));
		} catch (UserRecoverableAuthIOException urex) {
			MyLog.w("[DSP82] authorisation needed");
			if (mainActivity != null) mainActivity.startActivityForResult(urex.getIntent(), IAC_REQUEST_AUTHORIZATION);
			else SyncNotifications.syncBad(context, "Please open CleverNote to authorise access to Google Drive");
			MyApp.globals.isSyncing = false;
			EventBus.getDefault().post(new EventBusMessage(EventBusMessage.Cmds.SYNC_COMPLETE, "Authorisation needed"));
		} catch (Exception ex) {
			// only the root folder lookup can get here: DriveSync.doSync catches its own errors
			MyLog.e("[DSP89] Exception before sync ", ex);
			MyApp.globals.isSyncing = false;
			String emsg = "Unable to sync because of a network error (1). Check your connection and try again.";
			SyncNotifications.syncBad(context, emsg);
			EventBus.getDefault().post(new EventBusMessage(EventBusMessage.Cmds.SYNC_COMPLETE, emsg));
		}
	}

	/**
	 * Returns the Drive id of the root folder titled CN_FOLDER_TITLE, creating it if there is none.
	 */
	private String findOrCreateCnFolder(Drive service) throws java.io.IOException {
		FileList fl = service.files().list().setQ("trashed = false and mimeType = 'application/vnd.google-apps.folder' and title = '"
				+ CN_FOLDER_TITLE + "' and 'root' in parents").execute();
		if (fl.getItems() != null && fl.getItems().size() > 0) return fl.getItems().get(0).getId();
		File folder = new File();
		folder.setTitle(CN_FOLDER_TITLE);
		folder.setMimeType("application/vnd.google-apps.folder");
		MyLog.i("[DSP105] creating root folder " + CN_FOLDER_TITLE);
		return service.files().insert(folder).execute().getId();
	}
}
