package couk.cleverthinking;

import java.lang.reflect.Field;

import couk.cleverthinking.cn6.app.FirstTimeEver;
import couk.cleverthinking.cn6.app.MyApp;

/**
 * The app under test (robolectric.properties names it). Robolectric builds a new Application, with
 * new files, for each test but keeps the classes' statics: this clears the app's process-wide state
 * first, so each test starts as a freshly started process would, then runs MyApp as it is.
 */
public class FreshApp extends MyApp {

    @Override
    public void onCreate() {
        MyApp.globals = null;
        FirstTimeEver.firstTimeThisSession = false;
        String[][] statics = {{"cndb.DbStorageAdapter", "dbHelper"}, {"cndb.DbStorageAdapter", "notesDb"},
                {"cndb.MockDbStorageAdapter", "dbHelper"}, {"cndb.MockDbStorageAdapter", "notesDb"},
                {"cn6.app.Statics", "prefManager"}, {"zsync.SyncService", "sSyncAdapter"}};
        try {
            for (String[] s : statics) {
                Field f = Class.forName("couk.cleverthinking." + s[0]).getDeclaredField(s[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }
}
