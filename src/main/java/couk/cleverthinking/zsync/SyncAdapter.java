/*
 * Sync adapter whose constructors log which one ran, pass their flags to
 * AbstractThreadedSyncAdapter and keep the Context; onPerformSync ignores its account, extras,
 * authority, provider and result and calls MyApp.globals.callSync with that stored Context.
 */
package couk.cleverthinking.zsync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import couk.cleverthinking.cn6.app.MyApp;
import couk.cleverthinking.mylog.MyLog;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
	
	ContentResolver mContentResolver;
	Context cx ;

	public SyncAdapter( Context context, boolean autoInitialize ) {
		super(context, autoInitialize);
		MyLog.d("SyncAdaper constructor 1") ;
		this.cx = context ;
		
	}
	
	public SyncAdapter( Context context, boolean autoInitialize,
			boolean allowParallelSyncs ) {
		super(context, autoInitialize, allowParallelSyncs);
		MyLog.d("SyncAdaper constructor 2") ;
		this.cx = context ;
	}
	
	/**
	 * The framework calls this on its own background thread; result is left untouched, so no
	 * counts or errors go back to it.
	 */
	@Override
	public void onPerformSync(
			Account account, 
			Bundle extras,
			String authority, 
			ContentProviderClient provider,
			SyncResult result
	) {
		MyLog.d("SyncAdaper doing syncv") ;
		MyApp.globals.callSync(null,cx,false) ;
	}
}
