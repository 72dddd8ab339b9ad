/*
 * Builds launcher shortcuts that reopen a note or a folder, and installs or removes them by
 * broadcasting the launcher's shortcut actions. The build methods produce the target intent, and
 * setupShortcut and deleteShortCut wrap it with a name. Removal only matches when the intent, its
 * flags and the name equal those used at install. That is why deletion rebuilds the intent through
 * the same build methods.
 */
package couk.cleverthinking.cn6.app;

import android.content.Intent;

import couk.cleverthinking.cn6.ui.MainActivity;
import couk.cleverthinking.cn6.ui.OpenNotesActivity;
import couk.cleverthinking.cndb.AndroidNote;
import couk.cleverthinking.cndb.Collection;
import couk.cleverthinking.mylog.MyLog;

public class Shortcuts {
    private static final String EXTRA_KEY = "com.example.android.apis.app.LauncherShortcuts";
    /**
     * These extra keys are fixed from Statics.PACKAGE when this class loads.
     */
    private static final String NID_EXTRA = Statics.PACKAGE + ".nid";
    private static final String FID_EXTRA = Statics.PACKAGE + ".fid";
    private static final String FNAME_EXTRA = Statics.PACKAGE + ".fname";

    /**
     * Adds flags to the caller's own intent and resolves the icon id against the application
     * context. A null intent is logged and nothing is sent.
     */
    public static void setupShortcut(Intent intent, String text, int ico ) {
        if (intent == null) {
            MyLog.e("[S50] setupShortcut called with a null intent");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        Intent shortcut = new Intent();
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, text);
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(MyApp.getContext(), ico);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        MyApp.getContext().sendBroadcast(shortcut);
    }

    /**
     * Returns null if building throws, so callers must handle a null result.
     */
    public static Intent buildOpenNoteShortcutIntent(long nid) {
        try {
            Intent shortcutIntent = new Intent(MyApp.getContext(), OpenNotesActivity.class);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            MyLog.d("making shortcut intent for nid " + nid);
            shortcutIntent.putExtra(NID_EXTRA, nid);
            return shortcutIntent;
        } catch (Exception e) {
            MyLog.d("[S94] Exception " + e + " in buildOpenNoteShortcutIntent for nid=" + nid);
        }
        return null;
    }

    /**
     * Puts both the folder id and its title in the extras. A null folder is logged and yields
     * null.
     */
    public static Intent buildOpenFolderShortcutIntent(Collection folder) {
        if (folder == null) {
            MyLog.e("[S102] buildOpenFolderShortcutIntent called with a null folder");
            return null;
        }

        Intent shortcutIntent = new Intent(MyApp.getContext(), MainActivity.class);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        MyLog.d("making shortcut intent for fid " + folder.get_id());
        shortcutIntent.putExtra(FID_EXTRA, folder.get_id());
        shortcutIntent.putExtra(FNAME_EXTRA, folder.getTitle());
        return shortcutIntent;
    }

    /**
     * Only the object that matches isFolderShortcut is read, so the other may be null. Exceptions
     * are logged, not thrown. This includes the null pointer from deleteShortCut when a build
     * method returned null.
     */
    public static void deleteShortCut(boolean isFolderShortcut, AndroidNote note, Collection folder) {
        try {
            String title;
            Intent data;
            if (isFolderShortcut) {
                title = folder.getTitle();
                data = buildOpenFolderShortcutIntent(folder);
            } else {
                title = note.getTitle();
                data = buildOpenNoteShortcutIntent(note.get_id());
            }
            deleteShortCut(data, title);
        } catch (Exception e) {
            MyLog.e("[S163] exception deleting shortcut id " + isFolderShortcut + " " + e, e);
        }
    }

    /**
     * Expects an intent from the build methods. A null intent throws here, since no check is made.
     */
    public static void deleteShortCut(Intent data, String title) {
        MyLog.d("[S176] trying to delete shortcut " + title);
        data.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS); // as setupShortcut installed it
        Intent shortcut = new Intent();
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, data);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        shortcut.putExtra("duplicate", false);
        shortcut.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        MyApp.getContext().sendBroadcast(shortcut);
    }
}
