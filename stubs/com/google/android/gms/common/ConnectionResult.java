// Stands in for Google Play services' com.google.android.gms.common.ConnectionResult (not served):
// only the SUCCESS code Gcm.checkPlayServices compares against.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
