/*
 * Gives access to two SharedPreferences stores, the app's default preferences and a private file
 * opened with MODE_PRIVATE.
 */
package couk.cleverthinking.cn6.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CnPreferenceManager {
	private static final String PREFS_SECURE_PREFIX = "sec_";
	public static final String PREFS_VERSION = "version";
	public static final String PREFS_FIRST_TIME = "firstTime";

	private static SharedPreferences defaultPrefs, privatePrefs;
	private static String PRIVATE_PREFS_NAME = "private";
	public static final String PREFS_FIRST_SYNC = "firstTime";
	public static final String DOCS_INDEX = "docIndex";
	
	/**
	 * Assigns the static fields, so every instance shares the stores opened by the latest
	 * construction; before any construction getPrefs returns null.
	 */
	public CnPreferenceManager(Context c) {
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(c);
		privatePrefs = c.getSharedPreferences(PRIVATE_PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	public SharedPreferences getPrefs() {
		return getPrefs(false);
	}

	/**
	 * True selects the private file, false the default preferences.
	 */
	public SharedPreferences getPrefs(boolean usePrivate) {
		if (usePrivate)
			return privatePrefs;
		return defaultPrefs;
	}

}
