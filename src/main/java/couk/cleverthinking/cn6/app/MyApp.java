/*
 * Application subclass that sets up crash reporting and logging when the process starts, exposes
 * itself as a static Context, creates the shared Globals object and runs first-install work once.
 * The static instance must be set before anything calls getContext, and Statics calls it to reach
 * preferences.
 */
package couk.cleverthinking.cn6.app;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import couk.cleverthinking.mylog.MyLog;

import java.io.File;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

/**
 * Selects the device and app fields ACRA includes in each crash report it posts.
 */
@ReportsCrashes(
        formKey = "",
        formUri = "http://crashreports.example/acrapost",
        customReportContent = {
                ReportField.ANDROID_VERSION,
                ReportField.APP_VERSION_NAME,
                ReportField.APP_VERSION_CODE,
                ReportField.PHONE_MODEL,
                ReportField.ENVIRONMENT,
                ReportField.STACK_TRACE,
                ReportField.USER_CRASH_DATE,
                ReportField.REPORT_ID,
                ReportField.CRASH_CONFIGURATION,
                ReportField.PHONE_MODEL,
                ReportField.DEVICE_FEATURES
        }
)
public class MyApp extends Application {

    private static MyApp instance;
    public static Globals globals;
    public File filesDir = null;

    @Override
    public void onCreate() {
    	super.onCreate();
    	// Started first so that failures in the remaining startup steps are reported.
    	ACRA.init(this);
    	Log.i(Statics.LOGTAG,"------------------ " + Statics.LOGTAG + " starting ------------------");
        MyLog.LABEL = Statics.LOGTAG;
        // Must come before the isFirstTime call below, which reads preferences through getContext.
        instance = this;
        if (globals == null) {
            globals = new Globals();
        }
        // Passing true stores FIRST_EVER as false while reading it, so this branch runs once,
        // unless the debug menu clears the flag.
        if (Statics.isFirstTime(Statics.FIRST_EVER,true, false)) {
            new FirstTimeEver().doFirstTime();
        }

    }

    public static Context getContext() {
        return instance;
    }

    private void testStuff() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            filesDir = getExternalFilesDir(null);
        } else {
            filesDir = getFilesDir();
        }
        try {
            MyLog.d("can write = " + filesDir.canWrite());
            MyLog.d("can write = " + filesDir.canWrite());
            MyLog.d("loc = " + filesDir.getName());
            MyLog.d("free space = " + filesDir.getFreeSpace());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int count = 0;
    // Pre-increments, so the first call returns 1.
    public static int getCount() {
        return ++count;
    }
}
