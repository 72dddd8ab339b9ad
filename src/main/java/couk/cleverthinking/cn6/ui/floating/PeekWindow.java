package couk.cleverthinking.cn6.ui.floating;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import couk.cleverthinking.cn6.R;
import couk.cleverthinking.cn6.app.Globals;
import couk.cleverthinking.cn6.app.MyApp;
import couk.cleverthinking.cndb.AndroidNote;
import couk.cleverthinking.cndb.CleverNote;
import couk.cleverthinking.cndb.DbStorageAdapter;
import couk.cleverthinking.mylog.MyLog;

import wei.mark.standout.StandOutWindow;

/**
 * A floating window showing one quick note, editable. Each window has its own id. Closing a window
 * saves its note: a new note through Globals.doNewNote, an existing one marked dirty, updated and
 * followed by a sync request.
 */
public class PeekWindow extends StandOutWindow {

    /**
     * the note shown in each window, by window id. show() hands the note over here rather than in
     * the intent, so the window works on the same object (a parcelled copy would lose its pending
     * column values).
     */
    private static final SparseArray<AndroidNote> notes = new SparseArray<>();

    /**
     * shows note in a floating window with the given id
     */
    public static void show(Context context, Class<? extends StandOutWindow> cls, int id, AndroidNote note) {
        notes.put(id, note);
        show(context, cls, id);
    }

    @Override
    public void createAndAttachView(final int id, FrameLayout frame) {
        View view = LayoutInflater.from(this).inflate(R.layout.peek_window, frame, true);
        AndroidNote note = notes.get(id);
        ((EditText) view.findViewById(R.id.peekWindowTitle)).setText(note.getTitle());
        ((EditText) view.findViewById(R.id.peekWindowContent)).setText(note.getContent());
        view.findViewById(R.id.peekWindowClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(id);
            }
        });
    }

    @Override
    public boolean onClose(int id, FrameLayout window) {
        AndroidNote note = notes.get(id);
        notes.remove(id);
        String title = ((EditText) window.findViewById(R.id.peekWindowTitle)).getText().toString();
        String content = ((EditText) window.findViewById(R.id.peekWindowContent)).getText().toString();
        if (note.get_id() <= 0) {
            // a new note that was never typed in is not kept
            if (title.length() == 0 && content.length() == 0) {
                return false;
            }
            note.setTitle(title);
            note.setContent(content);
            note.setId("");
            MyApp.globals.doNewNote(this, (CleverNote) note);
            MyLog.d("[PW78] saved new quick note " + note.get_id());
        } else {
            note.setTitle(title);
            note.setContent(content);
            note.setReadDate(DbStorageAdapter.getFormattedDate(null));
            note.setWriteDate(DbStorageAdapter.getFormattedDate(null));
            note.setDirtymeta(1);
            MyApp.globals.dbs.updateNote(note);
            Globals.requestSync(MyApp.getContext());
            MyLog.d("[PW87] saved quick note " + note.get_id());
        }
        MyApp.globals.refreshCurrentlyDisplayedNotesadapters();
        return false;
    }
}
