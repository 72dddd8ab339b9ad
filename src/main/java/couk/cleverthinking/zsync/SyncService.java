/*
 * Service that gives the sync framework the binder of one SyncAdapter, held in a static field and
 * shared by every instance of the service.
 */
package couk.cleverthinking.zsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import couk.cleverthinking.mylog.MyLog;

public class SyncService extends Service {
		
	private static SyncAdapter sSyncAdapter = null ;
	private static final Object sSyncAdapterLock = new Object();
	
	 @Override
	 public void onCreate() {
		MyLog.d("SyncService oncreate") ;
	    // The lock and null check build the adapter only once; onBind relies on Android calling
	    // onCreate first.
	    synchronized (sSyncAdapterLock) {
	      if (sSyncAdapter == null) {
	        sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
	      }
	    }
	 }

	 @Override
	 public IBinder onBind(Intent intent) {
		 MyLog.d("SyncService onbind") ;
		 return sSyncAdapter.getSyncAdapterBinder();
	 }
	 
 	
}
