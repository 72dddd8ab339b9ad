package couk.cleverthinking.cn6.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import couk.cleverthinking.cn6.app.Globals;
import couk.cleverthinking.cn6.app.Statics;
import couk.cleverthinking.mylog.MyLog;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a
 * partial wake lock for your app. It acts on the GCM message itself (a sync, or
 * a peer's new registration id) and starts GcmIntentService under the wake lock;
 * the service logs the message and releases the lock.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
		MyLog.e("[GBR26] gcm received intent extras cmd " + intent.getStringExtra("cmd"));
		MyLog.e("cn6 -------------- intent extras " + intent.getExtras().toString());
		String cmd = intent.getStringExtra("cmd");

		if (cmd == null) {
			MyLog.i("[GBR28] requesting sync in response to GCM message");
			doSync(context);
		} else {
			// got a cmd (eg NEWREG)
			// check if matches an expected command

			GCMessage.NewRegMessage nr = new GCMessage.NewRegMessage(null, null);
			if (nr.cmd.equalsIgnoreCase(cmd)) {
				doNewReg(intent.getStringExtra("reg"), intent.getStringExtra("oldReg"));
			}
		}
		}
		catch (Exception e) {
			MyLog.e("[GBR42] Exception processing received GCM " + e, e);		}
	}

	private void doNewReg(String regId, String oldRegId) {
		String otherRegIds = Statics.getPrefs().getString("gcmallregids", "");
		if (otherRegIds.indexOf(regId) > -1) {
			// already have this regid
			return;
		}
		// add this reg id to others
		String newRegIds;
		if (oldRegId.isEmpty() || otherRegIds.indexOf(oldRegId) < 0) {
			// append to others, also when the old id is not listed
			newRegIds = otherRegIds + " " + regId;
		} else {
			// replace old with new!
			newRegIds = otherRegIds.replace(oldRegId, regId);
			
		}
		Statics.getPrefs().edit().putString("gcmallregids", newRegIds).commit();
		MyLog.i("[GBR53] after nr " + regId + "... \n cn6 other regids now " + newRegIds);
	}

	private void doSync(Context c) {
		try {
			Globals.requestSync(c);
		} catch (Exception e) {
			MyLog.e("[BGR33] Exception " + e, e);
		}
	}
}
