// Stands in for Google Play services' com.google.android.gms.auth.GoogleAuthException (not served),
// which google-api-client-android's GoogleAccountCredential catches and wraps.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}
