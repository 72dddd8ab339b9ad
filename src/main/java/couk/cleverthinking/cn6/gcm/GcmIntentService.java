package couk.cleverthinking.cn6.gcm;

import android.app.IntentService;
import android.content.Intent;

import couk.cleverthinking.mylog.MyLog;

/**
 * Takes the GCM message GcmBroadcastReceiver hands over (the receiver has
 * already acted on it) and releases the receiver's wake lock.
 */
public class GcmIntentService extends IntentService {

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MyLog.d("[GIS20] gcm message handled " + intent.getExtras());
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
