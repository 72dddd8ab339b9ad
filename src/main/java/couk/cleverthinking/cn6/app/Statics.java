/*
 * Central store of preference keys, intent extra names, request and action codes, and alarm and
 * notification ids, plus small helpers shared across the app. The helpers reach state through
 * MyApp.getContext, so they need MyApp.onCreate to have run first. Three static caches live here:
 * devMode remembers whether the build counts as a release, versionName holds the version last
 * read, and prefManager is created on the first getPrefs call and reused. isFirstTime and the
 * debug menu both work on boolean flags stored in those shared preferences.
 */
package couk.cleverthinking.cn6.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import couk.cleverthinking.cn6.R;
import couk.cleverthinking.cn6.httpd.HTTPServerActivity;
import couk.cleverthinking.cn6.ui.MainActivity;
import couk.cleverthinking.cn6.ui.NewnoteActivity;
import couk.cleverthinking.cn6.ui.OpenNotesActivity;
import couk.cleverthinking.cn6.ui.WebviewEditorActivity;
import couk.cleverthinking.cndb.CleverNote;
import couk.cleverthinking.cndb.Collection;
import couk.cleverthinking.cndb.DbStorageAdapter;
import couk.cleverthinking.cndrive.SyncNotifications;
import couk.cleverthinking.mylog.LogListActivity;
import couk.cleverthinking.mylog.MyLog;

import java.util.Random;

public class Statics {
    public static final String DEMO_CNFID = "0B6B-RNrxsCu2eF8xYXA3ekpDbzg";
    public static final String JS_CNFID = "0B3cn6-JWINuZc1RpRzdCN2tPNW8";
    public static final String RSE_CNFID = "0Bw3h_yCVtXbbcnF4ZWd6T2hIZ1U";

    public static final int MIN_FONT_SIZE = 5;

    /**
     * Keys into the preferences returned by getPrefs.
     */
    public static final String PREFS_NAME = "name";
    public static final String PREFS_GMAIL = "gmail";
    public static final String PREFS_CNFID = "cnfid";
    public static final String PREFS_BMFID = "bmfid";
    public static final String PREFS_REMINDER = "reminder";
    public static final String PREFS_MSISDN = "msisdn";
    public static final String PREFS_COUNTRY = "country";
    public static final String PREFS_CONTRACT = "contract";
    public static final String PREFS_CALL_PREFIX = "calprefix";
    public static final String PREFS_EXPIRATION = "expiration";
    public static final String PREFS_MO_SMS_MILLISECONDS = "mosmsms";
    public static final String PREFS_LAST_BALANCE_TXT = "lastbalancetxt";
    public static final String PREFS_FB_MSISDN_REGISTERED = "msisdnreg";
    public static final String PREFS_GCM_REGID = "gcmregid";
    public static final String PREFS_GCM_ALL_OTHER_REGIDS = "gcmallregids";
    public static final String PREFS_NEXT_CHANGE_ID = "changeid";

    public static final String PREFS_JSON = "json";
    public static final String PREFS_JSON_CONFIGDATE = "jsonconfigdate";
    public static final String PREFS_JSON_TIMESTAMP = "jsontimestamp";

    public static final String REQ_WELCOME = "req_welcome";

    public static final String PREFS_BALANCE_FREQUENCY = "balfreq";
    public static final String PREFS_FONTSIZE_ZOOM = "fontsize";
    public static final String PREFS_WEBVIEW_ZOOM = "webviewzoom";
    public static final String PREFS_WEBVIEW_SEEKBAR_POSITION = "seekbarpos";
    public static final String PREFS_COLORIZE = "colourise";
    public static final String PREFS_APP_VERSION = "appversion";
    public static final String PREFS_DEBUG = "debug";
    public static final String PREFS_STICKY_BALANCE = "stickybalance";
    public static final String PREFS_HOTSPOT_DURATION = "hs_duration";
    public static final String PREFS_SYNC_AUTO = "syncauto";
    public static final String PREFS_SYNC_DELETIONS = "syncdeletions2";
    /**
     * Has the same value as PREFS_SYNC_DELETIONS, so both constants read and write one stored
     * preference.
     */
    public static final String PREFS_SYNCDELETE = "syncdeletions2";
    public static final String PREFS_FB_LIKED = "fbliked";
    public static final String PREFS_SYNC_TOASTS = "synctoasts";
    public static final String PREFS_LAUNCH_FROM_NOTIFICATION = "notificationlaunch";
    public static final String PREFS_FIRSTRUN_MS = "firstrunms";


    public static final String PREFS_NID = "nid";
    public static final String PREFS_ISGRANDPARENTDELETED = "isGrandParentDeleted";

    public static final String PREFS_COUNTER_MB ="mb";
    public static final String PREFS_COUNTER_SMSF = "smsf";
    public static final String PREFS_COUNTER_SMSI = "smsi";
    public static final String PREFS_COUNTER_SMSD = "smsd";
    public static final String PREFS_COUNTER_SMSN = "smsn";
    public static final String PREFS_COUNTER_CALL = "call";

    public static final int RESP_WELCOME = 1;

    public static final String PREFS_L2_1STTIME_PREFIX = "1st";
    /**
     * Keys passed as the flag to isFirstTime. A missing key counts as the first time, and the
     * debug menu's clear_first item removes all five.
     */
    public static final String FIRST_126 = "126";
    public static final String FIRST_EVER = "1ever";
    public static final String FIRST_SYNC = "1sync";
    public static final String FIRST_autosync = "1autosync";
    public static final String FIRST_123 = "123";

    public static final int JSONAPPVERSION = 2;

    public static final String NULL_MSISDN = "9999999999";

    public static final String BT = "bt";
    public static final String FB = "fb";
    public static final String MNEMONIC_FBS = "fbs";

    public static final String DEBUG_PREFIX = "yz";

    public static final String MSISDN_SUBST = "mSiSdN";
    public static final String AMOUNT_SUBST = "aMoUnT";
    public static final String TXT_SUBST = "tXt";

    public static final String FB_PAGE = "https://www.facebook.com/examplepage";

    public static final String LOGLIST = "Loglist";
    public static final String PROMOS = "Promos";
    public static final String SERVICES = "Services";
    public static final String CONTACTS = "Contacts";
    public static final String COUNTERS = "Counters";
    public static final String SETTINGS = "Settings";
    public static final String EXTRAS_NOTIFICATION_TITLE = "notificationTitle";
    public static final String EXTRAS_NOTIFICATION_BODY = "notificationBody";
    public static final String EXTRAS_NOTIFICATION_TICKET = "notificationTicket";

    public static final String SHARE = "share";

    public static final String EXTRAS_MSISDN = "msisdn";
    public static final String EXTRAS_TXT = "txt";

    /**
     * Ids for alarms and notifications, each kept distinct within its kind so that one does not
     * overwrite another.
     */
    public static final int DELAYED_SMS_ALARM_ID = 12;
    public static final int LOAD_EXPIRY_ALARM_ID = 13;
    public static final int NOTIFICATION_BALANCE_ID = 11;
    public static final int NOTIFICATION_NEWPEEK = 212;

    public static final String IAC_NOTE_ID = "NID";
    public static final String IAC_TITLE = "title";
    public static final String IAC_CONTENT = "content";
    public static final String IAC_NOTE_POSITION = "notepos";
    public static final String IAC_FOLDER_ID = "folderid";
    public static final String IAC_RENAME_ONLY = "renameonly";

    /**
     * Request codes, kept distinct so that a returned result can be told apart by its code.
     */
    public static final int IAC_NEWNOTE = 222;
    public static final int IAC_WEBVIEW_EDIT = 223;
    public static final int IAC_REQUEST_AUTHORIZATION = 224;
    public static final int IAC_REQUEST_ACCOUNT_PICKER = 225;
    public static final int IAC_SEARCH = 226;

    public static final String IAC_SEARCH_FID = "searchfid";

    public static final int ACTION_DELETEFOLDER = 1;
    public static final int ACTION_RENAMEFOLDER = 2;
    public static final int ACTION_SYNC = 3;
    public static final int ACTION_DELETEFOLDER_SYNC = 11;

    public static final String RECENT_LIMIT = "10";

    public static final String FRAGNAME = "fragName";

    public static final String DOWNLOAD_URL = "http://config.example/jsonph.txt";
    public static final String LOGTAG = "cn6";

    /**
     * Not final. SHORTCUT_FID and SHORTCUT_FNAME are computed from it once, when the class loads,
     * so later changes to PACKAGE do not reach them. They equal the fid and fname extra keys in
     * Shortcuts.
     */
    public static String PACKAGE = "couk.cleverthinking.cn6";
    public static String SHORTCUT_FID = PACKAGE + ".fid";
    public static String SHORTCUT_FNAME = PACKAGE + ".fname";

    /**
     * 0 means not yet worked out, 1 means the version's third part is "0", and 2 means any other
     * value.
     */
    private static int devMode = 0;

    /**
     * Reads the version name once and caches the outcome in devMode. Only a third dot-separated
     * part of "0" counts as not dev mode. For example, "6.1.0" sets devMode to 1 and returns
     * false, while "6.1.3" sets it to 2 and returns true.
     */
    public  static boolean isDevMode() {
        if (devMode == 0) {
            Context c = MyApp.getContext();
            PackageManager manager = c.getPackageManager();
            PackageInfo info;
            try {
                info = manager.getPackageInfo(
                        c.getPackageName(), 0);
                versionName = info.versionName;
                Log.i(LOGTAG, "=== version " + versionName);
                String digits[] = versionName.split("\\.");
                if (digits[2].equals("0")) {
                    devMode = 1;
                } else {
                    devMode = 2;
                }
            } catch (Exception e) {
                // A failure reports dev mode without caching, so the lookup is retried on the next
                // call. One such failure is a two-part name like "6.1", where digits[2] is out of
                // range.
                return true;
            }
        }
        return devMode == 1 ? false : true;
    }
    /**
     * Set as a side effect of isDevMode, and stays null until isDevMode succeeds in reading the
     * package info.
     */
    private static String versionName;

    private static CnPreferenceManager prefManager;

    /**
     * Creates the manager on the first call, using the application context, and returns its
     * preferences on every call. Calling this before MyApp.onCreate passes a null context.
     */
    public static SharedPreferences getPrefs() {
        if (prefManager == null) {
            prefManager = new CnPreferenceManager(MyApp.getContext());
        }
        return prefManager.getPrefs();
    }

    /**
     * Debug items appear when isDevMode is true or the PREFS_DEBUG preference is set, so a release
     * build can still show them.
     */
    public static void conditionallyAddDebugMenuItems(Activity activity, Menu menu) {
        if (isDevMode() || Statics.getPrefs().getBoolean(Statics.PREFS_DEBUG,false)) {
            activity.getMenuInflater().inflate(R.menu.debug_items, menu);
        }
    }

    /**
     * Returns true when the item was handled here and false otherwise, so the caller can pass
     * unhandled items on. Besides the debug menu ids, the literal ids 1, 2, 4 and 5 are also
     * matched.
     */
    public static boolean processDebugMenuItem(MainActivity activity, MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_log:
                 activity.startActivity(new Intent(activity, LogListActivity.class));
                return true;
            case R.id.menu_clearlog:
                MyLog.clearLog();
                return true;
            case R.id.full_sync:
                SyncNotifications.syncStarting(activity.getApplicationContext());
                MyApp.globals.callSync(activity,activity, true);
                return true;
            case R.id.clear_settings:
                // Removes every stored preference, including the first-time flags and PREFS_DEBUG.
                Statics.getPrefs().edit().clear().commit();
                return true;
            case R.id.clear_regids:
                // Each removal commits its own editor, so the two keys are written separately.
                Statics.getPrefs().edit().remove(Statics.PREFS_GCM_REGID).commit();
                Statics.getPrefs().edit().remove(Statics.PREFS_GCM_ALL_OTHER_REGIDS).commit();
                return true;
            case R.id.clear_first:
                // Clearing these makes isFirstTime treat each flag as a first time again. Clearing
                // FIRST_EVER reruns the first-install work on the next MyApp start.
                Statics.getPrefs().edit().remove(Statics.FIRST_EVER).commit();
                Statics.getPrefs().edit().remove(Statics.FIRST_SYNC).commit();
                Statics.getPrefs().edit().remove(Statics.FIRST_autosync).commit();
                Statics.getPrefs().edit().remove(Statics.FIRST_123).commit();
                Statics.getPrefs().edit().remove(Statics.FIRST_126).commit();
                return true;
            case R.id.httpd:
                activity.startActivity(new Intent(activity, HTTPServerActivity.class));
                return true;
            case R.id.truncate:
                new DbStorageAdapter(MyApp.getContext()).truncateNote();
                new DbStorageAdapter(MyApp.getContext()).truncateCollection();
                return true;
            case 4:
                // Seeds sample data: two folders, with three notes placed in the second one using
                // the id that insertCollection returned for it.
                Collection c1 = new Collection();
                c1.setTitle("folder 1");
                new DbStorageAdapter(MyApp.getContext()).insertCollection(c1);
                c1 = new Collection();
                c1.setTitle("folder 2");
                long fid = new DbStorageAdapter(MyApp.getContext()).insertCollection(c1);
                // The same CleverNote object is reused for all three inserts, with its fields
                // reset before each one. Only the first note has peek set.
                CleverNote n = new CleverNote();
                n.setTitle("f2 n1");
                n.setContent("cf2 n1");
                n.setPeek(true);
                n.setFid(fid);
                new DbStorageAdapter(MyApp.getContext()).insertNote(n);
                n.setTitle("f2 n2");
                n.setContent("cf2 n2");
                n.setFid(fid);
                n.setPeek(false);
                new DbStorageAdapter(MyApp.getContext()).insertNote(n);
                n.setTitle("f2 n3");
                n.setContent("cf2 n3");
                n.setFid(fid);
                n.setPeek(false);
                new DbStorageAdapter(MyApp.getContext()).insertNote(n);
                return true;
            case 1:
                activity.startActivity(new Intent(activity, OpenNotesActivity.class));
                return true;
            case 2:
                activity.startActivity(new Intent(activity, WebviewEditorActivity.class));
                return true;
            case 5:
                activity.startActivity(new Intent(activity, NewnoteActivity.class));
                return true;
            default:
        }
        return false;

    }

    /**
     * Treats a flag with no stored value as true, so a key that was never set means the first
     * time. When setToFalse is true, the flag is stored as false before returning, which makes
     * later calls return false. With checkSession true, a first time is also refused while
     * FirstTimeEver.firstTimeThisSession is true. For example, MyApp calls (FIRST_EVER, true,
     * false), which returns true on the first start and false afterwards.
     */
    public static boolean isFirstTime(String flag, boolean setToFalse, boolean checkSession) {
        if (getPrefs().getBoolean(flag, true)) { // by default this returns true, so if no value is saved, it's the first time
            if (setToFalse) {
                getPrefs().edit().putBoolean(flag, false).commit();
            }
            return !checkSession || !FirstTimeEver.firstTimeThisSession;
        }

        return false;
    }

    /**
     * Each channel is nextInt() % 35 + 220. Since nextInt() may be negative, the remainder spans
     * -34 to 34, so each channel lands between 186 and 254, which always gives a light colour.
     */
    public static int ZgenerateRandomColour() {
        final Random random = new Random();
        final int red = random.nextInt() % 35 + 220;
        final int green = random.nextInt() % 35 + 220;
        final int blue = random.nextInt() % 35 + 220;
        return Color.rgb( red, green, blue );
    }


    public static final String FB_ACCESS_TOKEN = "fbaccesstoken";
    /**
     * Holds the same value as PREFS_L2_1STTIME_PREFIX.
     */
    public static final String FIRSTTIME_TEXT = "1st";

    public static boolean syncRunning = false;
	}
