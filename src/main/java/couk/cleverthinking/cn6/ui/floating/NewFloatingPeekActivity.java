package couk.cleverthinking.cn6.ui.floating;

import android.app.Activity;
import android.os.Bundle;

import couk.cleverthinking.cn6.R;
import couk.cleverthinking.cn6.app.MyApp;
import couk.cleverthinking.cndb.AndroidNote;
import couk.cleverthinking.cndb.Collection;
import couk.cleverthinking.cndb.DbStorageAdapter;

/**
 * Started by the persistent "New Quick Note" notification: opens a floating window with a new,
 * empty quick note in Unfiled Notes, then finishes.
 */
public class NewFloatingPeekActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidNote note = DbStorageAdapter.makeNewNote(true);
        // quick notes live in Unfiled Notes, as FirstTimeEver's do
        Collection unfiled = MyApp.globals.dbs.fetchCollectionByTitle(getString(R.string.unfiled), false, false);
        if (unfiled != null) {
            note.setFid(unfiled.get_id());
        }
        int widgetId = (int) (System.currentTimeMillis() % 9999999);
        PeekWindow.show(this, PeekWindow.class, widgetId, note);
        finish();
    }
}
