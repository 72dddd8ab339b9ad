// Stands in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil (not served), the sign-in
// service GoogleAccountCredential asks for OAuth tokens. The token it gives, "standin-token-" + account name,
// is what the Drive replacement accepts as a Bearer token.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

	private static final String TOKEN_PREFIX = "standin-token-";

	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		if (accountName == null) {
			throw new GoogleAuthException("BadUsername");
		}
		return TOKEN_PREFIX + accountName;
	}

	public static void invalidateToken(Context context, String token) {
	}
}
