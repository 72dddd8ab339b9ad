// Stands in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil (not served), the sign-in
// service GoogleAccountCredential asks for OAuth tokens. The token it gives, "standin-token-" + account name,
// is what the Drive replacement accepts as a Bearer token.
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleAuthUtil {

	private static final String TOKEN_PREFIX = "standin-token-";
	/** An account whose token waits for the user's consent, given through the exception's intent (a test's switch). */
	public static volatile String consentNeededFor;

	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		if (accountName == null) {
			throw new GoogleAuthException("BadUsername");
		}
		if (accountName.equals(consentNeededFor)) {
			throw new UserRecoverableAuthException("NeedPermission", new Intent("com.google.android.gms.auth.CONSENT"));
		}
		return TOKEN_PREFIX + accountName;
	}

	public static void invalidateToken(Context context, String token) {
	}
}
