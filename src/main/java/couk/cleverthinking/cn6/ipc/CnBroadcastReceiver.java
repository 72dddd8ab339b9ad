/*
 * Logs each received broadcast intent's data URI, MIME type, "EXTRA1" string extra, full extras
 * bundle and receiving context class, without changing any state.
 */
package couk.cleverthinking.cn6.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import couk.cleverthinking.mylog.MyLog;

// IPC broadcast receiver that logs the incoming intent
public class CnBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("couk mtaskasghfdsolhui");
		MyLog.d("d="+intent.getData());
		MyLog.d("t="+intent.getType());

		MyLog.d("s1="+intent.getStringExtra("EXTRA1"));

		// String.valueOf prints "null" when the intent has no extras.
		MyLog.d("s2="+String.valueOf(intent.getExtras()));
		MyLog.d("cx="+context.getClass().getCanonicalName());

	}
}
