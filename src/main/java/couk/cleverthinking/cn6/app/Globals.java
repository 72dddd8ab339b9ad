package couk.cleverthinking.cn6.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.gson.Gson;

import couk.cleverthinking.cn6.R;
import couk.cleverthinking.cn6.ui.MainActivity;
import couk.cleverthinking.cn6.ui.OpenNotesActivity;
import couk.cleverthinking.cn6.ui.SnackUndoBar;
import couk.cleverthinking.cn6.ui.floating.NewFloatingPeekActivity;
import couk.cleverthinking.cn6.ui.floating.PeekWindow;
import couk.cleverthinking.cndb.AndroidNote;
import couk.cleverthinking.cndb.CleverNote;
import couk.cleverthinking.cndb.Collection;
import couk.cleverthinking.cndb.DbStorageAdapter;
import couk.cleverthinking.cndrive.DriveConstants;
import couk.cleverthinking.cndrive.DriveSyncPreamble;
import couk.cleverthinking.mylog.MyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import wei.mark.standout.StandOutWindow;

/**
 * App-wide state shared through MyApp.globals: the open-notes list, the current note, cached tags
 * and folders, and the adapters to refresh after edits.
 */
public class Globals {
    public static boolean SYNC_DELETIONS = true;
    /**
     * Ids handed to undeleteItems on undo, which empties the list. deleteNote appends a note's id
     * and removes it when its undo bar expires; deleteCollectionRequested resets the list to the
     * folder id and a null.
     */
    private final ArrayList<Long> deletedIds;

    /**
     * Parallel arrays: ifSet[i] says whether tagsArray.get(i) is on the note. ifSet is sized once,
     * so tagsArray must not hold more than count entries.
     */
    public class TagStruct {
        public List<String> tagsArray = new ArrayList<>();
        public boolean[] ifSet;

        public TagStruct(int count) {
            ifSet = new boolean[count];
        }
    }

    private ArrayList<AndroidNote> openNotesArray;

    private AndroidNote currentNote;

    private HashMap<String, String> tagMap;
    /**
     * this is the currently displayed notes (or folder notes) being displayed. We need to be able to refresh this when switching in and out of main activity etc
     */
    private SimpleCursorAdapter currentlyDisplayedNotesAdapter;

    /**
     * adapter showing the open notes, refreshed when the open notes change
     */
    private OpenNotesActivity.OpenNotesPagerAdapter currentlyOpenNotesAdapter;

    /**
     * map of all the folder colours (just cos otherwise we have to keep querying the db)
     */
    private HashMap<Long, Collection> folderMap;

    public Notification persistentNewPeekNotification;

    public Activity mainActivity;

    public boolean isSyncing;

    public Globals() {
        deletedIds = new ArrayList<>();
        // If storage cannot be created, a toast is shown and dbs stays null.
        try {
            dbs = new DbStorageAdapter(MyApp.getContext());
        } catch (Exception e) {
            Toast.makeText(MyApp.getContext(), "There was a problem initialising storage on this device. Please contact support@app-support.example with details of your device so we can investigate for you. "+e, Toast.LENGTH_LONG).show();
        }
        // Reset clears only the open notes and the folder cache. The tag map, the current note and
        // the adapters keep their values.
        reset();
    }

    public void reset() {
        openNotesArray = new ArrayList<>();
        folderMap = new HashMap<>();
    }

    public DbStorageAdapter dbs;

    public boolean wasNotificationFetchedYet = false;

    public List<AndroidNote> getOpenNotesAsList() {
        // Returns the live list, not a copy, so callers that change it change the open notes.
        return openNotesArray;
    }

    /**
     * Moves a note to position index. Any entry with the same _id is removed first, so a note is
     * open at most once. A negative index becomes 0, and all errors are logged, not thrown.
     */
    public void addOpenNote(AndroidNote note, int index) {
        try {
            if (note == null) {
                MyLog.e("[G186] addOpenNote with a null note");
                return;
            }
            if (index < 0) {
                index = 0;
            }

            // remove if already there
            Iterator<AndroidNote> iter = openNotesArray.iterator();
            while (iter.hasNext()) {
                AndroidNote n = iter.next();
                if (n.get_id() == note.get_id()) {
                    iter.remove();
                }
            }

            try {
                // The index applies to the list after removal. Re-adding B at 2 in [A,B,C] gives
                // [A,C,B]. An index past the end, such as 5 on two items, puts the note at the
                // front.
                openNotesArray.add(index, note);
            } catch (IndexOutOfBoundsException e) {
                MyLog.e("[G176] problem adding note at " + index + " with array size " + openNotesArray.size() + " . prob a case of duplicated Globals in the stack", e);
                openNotesArray.add(0, note);
            }
        } catch (Exception e) {
            MyLog.e("[G213] exception in addOPenNote "+e, e);
        }
    }

    public void refreshCurrentlyDisplayedNotesadapters(Activity destinationActivity) {
        try {
            // With no activity, the refresh runs on the calling thread. Otherwise it is posted to
            // that activity's UI thread.
            if (destinationActivity == null) {
                refreshCurrentlyDisplayedNotesadapters();
            } else {
                destinationActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        refreshCurrentlyDisplayedNotesadapters();
                    }
                });
            }
        } catch (Exception e) {
            MyLog.e("[G183] Exception in  refreshCurrentlyDisplayedNotesadapters "+e, e);
        }
    }

    public void refreshCurrentlyDisplayedNotesadapters() {
        // Failures are swallowed, so a stale or closed adapter never stops the caller.
        if (currentlyDisplayedNotesAdapter != null) {
            try {
                currentlyDisplayedNotesAdapter.getCursor().requery();
                currentlyDisplayedNotesAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
        if (currentlyOpenNotesAdapter != null) {
            try {
                currentlyOpenNotesAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }

    /**
     * @param nid
     * @param activity the activity calling this, not necessarleu where it's going!
     * @param index
     */
    public void addOpenNote(long nid, Activity activity, int index) {
        // Throws IllegalArgumentException when no note has this id or its dirtymeta is -4, which
        // the message reports as deleted. In either case the current note and the lists are left
        // unchanged.
        AndroidNote note = dbs.fetchNoteById(nid);
        if (note != null) {
            if (Statics.isDevMode()) {
                MyLog.d("Note dump \n" + note.prettyPrint(true));
            }
            if (note.getDirtymeta() == -4) {
                throw new IllegalArgumentException("[G212] note for nid "+nid+" has been deleted");
            }
            addOpenNote(note, index);
        } else {
            throw new IllegalArgumentException("[G208] no note found for nid "+nid);
        }

        setCurrentNote(note);

        refreshCurrentlyDisplayedNotesadapters(activity);
    }

    public AndroidNote removeOpenNote(int index) {
        // index must be in range. The log line itself reads get(index), so a bad index throws
        // before anything is removed.
        MyLog.d("1. removing open item index" + index + ". array count is now " + getOpenNotesAsList().size() + "/"+getOpenNotesAsList().get(index).get_id());
        AndroidNote note = getOpenNotesAsList().get(index);
        openNotesArray.remove(index);
        MyLog.d("2. removing open item " + index + ". array count is now " + getOpenNotesAsList().size());
        try {
            // A null or failing pager adapter is only logged. The note is still removed and
            // returned.
            currentlyOpenNotesAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            MyLog.w("[G360] Exception notifying closed note "+e);
        }
        return note;
    }

    /**
     * logically deletes note from UI
     * @param note
     * @param currentActivity
     * @param syncDelete if the sync framework should be informed (conditioned by current state of sync)
     * @param showUndo only false if we are using this method to do extended undel
     */
    public void deleteNote(final AndroidNote note, final Activity currentActivity, final boolean syncDelete, final boolean showUndo) {
        // Order: record the id for undo, delete it logically, drop it from the open notes, refresh
        // lists, remove its shortcut, then offer undo. The permanent delete waits for the bar to
        // expire.
        MyLog.d("1. deleting note item id" + note.getId());
        deletedIds.add(note.get_id());
        dbs.deleteNoteLogical(note);

        AndroidNote toRemove = null;
        for (AndroidNote n : openNotesArray) {
            if (n.get_id() == note.get_id()) {
                toRemove = n;
                break;
            }
        }
        try {
            // If the note was not open, toRemove is null and nothing is removed.
            openNotesArray.remove(toRemove);
        } catch (Exception e) {
            MyLog.w("[G266] exception removing open note " + e);
        }

        refreshCurrentlyDisplayedNotesadapters();

        Shortcuts.deleteShortCut(false, note, null);

        final Activity activityToUse;
        // Once the last open note is gone, the bar is shown on mainActivity instead of
        // currentActivity.
        if (openNotesArray.size() == 0) {
            MyLog.d("g 326 activity "+this.mainActivity);
            activityToUse = this.mainActivity;
        } else {
            activityToUse = currentActivity;
        }

        if (showUndo) {
            new SnackUndoBar.Builder(activityToUse)
                    .setMessage("Note deleted.").setDuration(6000).setButton("UNDO")
                    .setListener(new View.OnClickListener() {
                        // Set on the first callback, so only one of undo or expiry ever takes
                        // effect.
                        private boolean clickReceived = false;
                        private void onHide() {
                            MyLog.d("G deleting " + note.getTitle());
                            deletedIds.remove(note.get_id()); // expired: nothing left to undo for this id
                            // Hard delete only when no account is set or the caller chose not to
                            // sync the deletion. Otherwise the logical deletion is left for sync.
                            if (!syncConfigured() || !syncDelete) {
                                dbs.deleteNote(note, true);
                            }
                            Globals.requestSync(currentActivity);
                        }

                        private void onUndo(Parcelable token) {
                            MyLog.d("G undeleting " + note.getTitle());
                            // Restores every id in deletedIds, not just this note.
                            dbs.undeleteItems(deletedIds);
                            try {
                                // If mainActivity is not a MainActivity, the cast fails, and the
                                // list refresh in this block is skipped as well.
                                ((MainActivity) mainActivity).refresh();
                                refreshCurrentlyDisplayedNotesadapters();
                            } catch (Exception e) {
                            }
                            Toast.makeText(MyApp.getContext(), "Undeleted", Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onClick(View view) {
                            // A view that is not a TextView is treated as the undo press. A
                            // TextView reading "expired" is the timeout. Any other text does
                            // nothing but still uses up the single callback.
                            if (clickReceived) {
                                return;
                            }
                            clickReceived = true;
                            TextView tv;
                            try {
                                tv = (TextView)view;
                            } catch (ClassCastException e) {
                                onUndo(null);
                                return;
                            }
                            String token = tv.getText().toString();
                            if (token.equals("expired")) {
                                onHide();
                            }
                        }
                    }).show(); // end of SnackUndoBar call
        }
    }

    /**
     * Sync counts as configured exactly when the "gmail" preference is present.
     */
    public boolean syncConfigured() {
        String gmail = Statics.getPrefs().getString("gmail", null);
        return gmail != null;
    }

    public void deleteCollectionRequested(final MainActivity currentActivity, final Collection coll, final SimpleCursorAdapter mAdapterFolder, final boolean syncDelete) {
        // deletedIds is reset here, so undo covers this folder and the notes deleted below.
        deletedIds.clear();
        deletedIds.add(coll.get_id());
        deletedIds.add(null);

        // Notes and folder are deleted logically at once. The cascade delete happens only when the
        // bar expires.
        doDeleteFolderAndNotes(coll, currentActivity, syncDelete);
        mAdapterFolder.getCursor().requery();
        mAdapterFolder.notifyDataSetChanged();
        currentActivity.selectPeeks();
        // show undelete...

        new SnackUndoBar.Builder(currentActivity)
                .setMessage("Folder deleted.").setDuration(6000).setButton("UNDO")
                .setListener(new View.OnClickListener() {
                    private boolean clickReceived = false;

                    public void onHide() {
                        MyLog.d("G deleting folder and notes");
                        if (!syncConfigured() || !syncDelete) {
                            dbs.deleteCollectionCascade(coll);
                            requestSync(MyApp.getContext());
                        }
                        Globals.requestSync(currentActivity);

                    }

                    public void onUndo(Parcelable token) {
                        MyLog.d("G undeleting " + coll.getTitle());
                        dbs.undeleteItems(deletedIds);
                        mAdapterFolder.getCursor().requery();
                        mAdapterFolder.notifyDataSetChanged();
                        refreshCurrentlyDisplayedNotesadapters();
                        Toast.makeText(MyApp.getContext(), "Undeleted", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onClick(View view) {
                        // Same rules as the note undo bar: non-TextView means undo, "expired"
                        // means timeout, and only the first callback acts.
                        if (clickReceived) {
                            return;
                        }
                        clickReceived = true;
                        TextView tv;
                        try {
                            tv = (TextView)view;
                        } catch (ClassCastException e) {
                            onUndo(null);
                            return;
                        }
                        String token = tv.getText().toString();
                        if (token.equals("expired")) {
                            onHide();
                        }
                    }
                }).show(); // end of SnackUndoBar call
    }

    /**
     * deletes folder and all notes in folder
     *
     * @return total notes deleted
     */
    public int doDeleteFolderAndNotes(Collection coll, Activity activity, boolean syncDelete) {
        // The do/while reads a row before moveToNext, so the cursor must arrive already on its
        // first row. Null means no notes. Three rows give a count of 3.
        Cursor notes = dbs.fetchNotesForCollection(coll.get_id());
        int ttNotes = 0;
        if (notes != null) {
            do {
                ttNotes++;
                // showUndo is false so that a single folder-level undo bar appears instead of one
                // per note.
                deleteNote(dbs.fetchNoteById(notes.getLong(0)), activity, syncDelete, false);
            } while (notes.moveToNext());
            notes.close();
        }
        // The folder is marked deleted only after all its notes.
        deleteCollection(coll, syncDelete);
        return ttNotes;
    }

    /**
     * logically delete a collection / folder and remove its shortcut.
     *
     * @param coll
     */
    public void deleteCollection(Collection coll, boolean syncDelete) {
        // Logical only. deleteCollectionCascade removes the folder for good later.
        MyLog.i("marking icoll as deleted " + coll.getTitle());
        dbs.deleteCollectionLogical(coll);
        Shortcuts.deleteShortCut(true, null, coll); // true = folder shortcut
    }

    public void doNewRenameFolder(Context mContext, final long fid, final SimpleCursorAdapter mAdapterFolder) {

        // A negative fid opens the dialog for a new folder. Otherwise it renames fid, with the
        // current title filled in.
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_newfolder);
        final EditText fname;

        if (fid < 0) {
            fname = (EditText) dialog.findViewById(R.id.fname_txt);
            dialog.setTitle(mContext.getResources().getString(R.string.newfolder));
        } else {
            dialog.setTitle(mContext.getResources().getString(R.string.renamefolder));
            Collection coll = MyApp.globals.dbs.fetchCollectionById(fid);
            fname = (EditText) dialog.findViewById(R.id.fname_txt);
            fname.setText(coll.getTitle());
        }
        Button btOK = (Button) dialog.findViewById(R.id.dialogButtonOK);

        // if button is clicked, close the custom dialog
        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fid < 0) {
                    MyApp.globals.doNewFolder(fname.getText().toString());
                } else {
                    MyApp.globals.doRenameFolder(fid, fname.getText().toString());
                }
                // Adapter refresh failures are ignored, and the dialog is dismissed either way.
                try {
                    mAdapterFolder.getCursor().requery();
                    mAdapterFolder.notifyDataSetChanged();
                } catch (Exception e) {
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public long doNewNote(Context context, CleverNote note) {
        long rowid = dbs.insertNote(note);
        requestSync(context);
        return rowid;
    }

    public void updateNoteContent(long _id, String content) {
        // Keeps the existing title.
        updateNoteContent(_id, content, null);
        requestSync(MyApp.getContext());
    }

    public void updateNoteContent(long _id, String content, String newTitle) {
        // Only a note in openNotesArray is saved. Otherwise the call is logged and nothing is
        // written. A content change sets dirtymedia to 1, and a title change also sets dirtymeta
        // to 1.
        boolean DONE = false;
        for (AndroidNote open : openNotesArray) {
            if (open.get_id() == _id) {
                open.setWriteDate(DbStorageAdapter.getFormattedDate(null));
                open.setReadDate(DbStorageAdapter.getFormattedDate(null));
                open.setContent(content);
                open.setDirtymedia(1);
                if (newTitle != null) {
                    open.setTitle(newTitle);
                    open.setDirtymeta(1);
                }
                dbs.updateNote(open);
                requestSync(MyApp.getContext());
                DONE = true;
                break;
            }
        }
        if (!DONE) {
            MyLog.e("[G114] trying to update note " + _id + ", but note not in open notes array");
        }
    }

    public AndroidNote getNoteByIndex(int i) {
        return openNotesArray.get(i);
    }

    public void doNewFolder(String title) {
        System.out.println("making folder " + title);
        Collection coll = new Collection();
        coll.setDirtymeta(1);
        coll.setTitle(title);
        coll.setColor(DbStorageAdapter.generateColourFromString(title));

        dbs.insertCollection(coll);
        requestSync(MyApp.getContext());
    }


    public void doRenameFolder(long fid, String newname) {
        Collection coll = dbs.fetchCollectionById(fid);
        coll.setTitle(newname);
        coll.setDirtymeta(1);
        dbs.updateCollection(coll);
        requestSync(MyApp.getContext());
    }

    /**
     * gets the color to show underneath note
     *
     * @param fid
     * @return
     */
    public int fetchFolderColor(long fid) {
        // Folders are cached by id. A lookup that found nothing stores null, which reads as a
        // miss, so it is fetched again on every call.
        Collection coll = folderMap.get(fid);
        if (coll == null) {
            coll = dbs.fetchCollectionById(fid);
            folderMap.put(fid, coll);
        }
        if (coll == null) {
            Toast.makeText(MyApp.getContext(), "Error: the current note has no folder", Toast.LENGTH_SHORT).show();
            // Returns this colour when the folder is missing.
            return MyApp.getContext().getResources().getColor(R.color.pale_yellow);
        } else {
            return coll.getColor();
        }
    }

    /**
     * copies title, tags, urls, content and folder from newNote (if given) into oldNote, then saves it.
     * created date not changed
     *
     * @param newNote
     * @param index
     */
    public void doRenameNote(AndroidNote oldNote, AndroidNote newNote, int index) {
        // The title is copied only when it differs, a null old title included. Tags, urls and
        // content are always copied, and the created date is kept.
        MyLog.d("in doRenameNote old and new follow...");
        MyLog.d(new Gson().toJson(oldNote));
        if (newNote != null) {
            MyLog.d(new Gson().toJson(newNote));
            if (!TextUtils.equals(oldNote.getTitle(), newNote.getTitle())) {
                oldNote.setTitle(newNote.getTitle());
            }
            oldNote.setTags(newNote.getTags());
            oldNote.setUrls(newNote.getUrls());

            oldNote.setContent(newNote.getContent());
            if (oldNote.getFid() != newNote.getFid()) {
                oldNote.setFid(newNote.getFid());
            }
        }

        oldNote.setReadDate(DbStorageAdapter.getFormattedDate(null));
        oldNote.setWriteDate(DbStorageAdapter.getFormattedDate(null));
        oldNote.setDirtymeta(1);
        dbs.updateNote(oldNote);
        requestSync(MyApp.getContext());
        // Re-adding moves the saved note to index in the open notes.
        addOpenNote(oldNote, index);
    }

    public void doRenameNote(long nid, String newTitle, int openNotesIndex) {
        // The title is set before the call because newNote is null; the other method then stamps
        // dates, marks dirty, saves, requests a sync and moves the note to openNotesIndex.
        AndroidNote note = dbs.fetchNoteById(nid);
        note.setTitle(newTitle);
        doRenameNote(note, null, openNotesIndex);
    }


    /**
     * @return the persistent notification for creating a new quick note
     */
    public Notification getNewPeekNotification() {
        // always return the previous one if we have one, else make a new one
        if (persistentNewPeekNotification != null) {
            // Built once, then reused on every later call.
            return persistentNewPeekNotification;
        }
        MyLog.d("new notification needed");

        // make new one, but first - kill the old one.
        // there should be no old ones but just to cover all cases for now. We don't release static references to notifications just yet.
        cancelNotification(Statics.NOTIFICATION_NEWPEEK);
        // close any peek windows
        StandOutWindow.closeAll(MyApp.getContext(), PeekWindow.class);
        Intent newPeek = new Intent(MyApp.getContext(), NewFloatingPeekActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(MyApp.getContext(), 0, newPeek, 0);
        Notification.Builder builder = new Notification.Builder(MyApp.getContext())
                .setContentTitle("New Quick Note")
                .setContentText("Touch here to create a quick note in a floating window")
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(false)
                .setContentIntent(pendingIntent);
        Notification notification = null;
        try {
            notification = builder.getNotification();
        } catch (NoSuchMethodError e) {
            notification = builder.getNotification();
        }
        // FLAG_NO_CLEAR keeps the notification from being cleared by the user.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        persistentNewPeekNotification = notification;
        return notification;
    }

    /*
    * shows a notification with the given id
     */
    public void showNotification(int notificationId, Notification notification) {
        NotificationManager nm = (NotificationManager) MyApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationId, notification);
    }

    public void cancelNotification(int notificationId) {
        NotificationManager nm = (NotificationManager) MyApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }

    public SimpleCursorAdapter getCurrentlyDisplayedNotesAdapter() {
        return currentlyDisplayedNotesAdapter;
    }

    public void setCurrentlyDisplayedNotesAdapter(SimpleCursorAdapter currentlyDisplayedNotesAdapter) {
        this.currentlyDisplayedNotesAdapter = currentlyDisplayedNotesAdapter;
    }

    public OpenNotesActivity.OpenNotesPagerAdapter getCurrentlyOpenNotesAdapter() {
        return currentlyOpenNotesAdapter;
    }

    public void setCurrentlyOpenNotesAdapter(OpenNotesActivity.OpenNotesPagerAdapter currentlyOpenNotesAdapter) {
        this.currentlyOpenNotesAdapter = currentlyOpenNotesAdapter;
    }

    public AndroidNote getCurrentNote() {
        return currentNote;
    }

    public void setCurrentNote(AndroidNote currentNote) {
        this.currentNote = currentNote;
    }

    /**
     * gets item from openNotesAArray at index
     * @param index
     */
    public void setCurrentNote(int index) {
        // index must be valid for the open notes.
        currentNote = getOpenNotesAsList().get(index);
    }

    public void convertPeek2Fn(AndroidNote note) {
        // Null content is treated as empty. Newlines become <BR/>, so "a\nb" becomes "a<BR/>b".
        String origContent = note.getContent()==null?"":note.getContent();

        // first, turn all \n in the clevernote .content into <BR/>, then shove it in a fnote
        String fnoteHtml = origContent.replaceAll("\\n", "<BR/>");
        note.setContent(""); // cos otherwise it appends to the note that's already created!
        // Saved twice: first emptied, then saved again with the HTML as a non-peek note with dirty
        // media.
        MyApp.globals.dbs.updateNote(note);

        note.setPeek(false);
        note.setDirtymedia(1);
        note.setContent(fnoteHtml);
        MyApp.globals.dbs.updateNote(note);
        Toast.makeText(MyApp.getContext(), MyApp.getContext().getString(R.string.converted), Toast.LENGTH_SHORT).show();
    }

    public HashMap<String, String> getTagmap() {
        // Loaded lazily. nullTagmap, which callSync also calls, forces a reload on next use.
        if (tagMap == null) {
            tagMap = dbs.getAllTags();
        }
        return tagMap;
    }

    public void callSync(Activity mainActivity, Context context, boolean fullSync) {
        callSync(mainActivity, context, fullSync, false);
    }

    public void callSync(Activity mainActivity, Context context, boolean fullSync, boolean notifyUser) {
        // Does nothing without the "gmail" preference.
        String gmail = Statics.getPrefs().getString("gmail", null);
        if (gmail == null) {
            MyLog.w("[G825] callSync called without a gmail. Doing nothing");
            return;
        }

        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, DriveConstants.SCOPES);
        credential.setSelectedAccountName(gmail);
        MyLog.d("[G919] Settng gmail to " + gmail);

        HashMap<String, String> extras = new HashMap<>();

        // ssdebug is always set. ssnotify is set only when notifyUser is true, and ssfs is "true"
        // only for a full sync. changeid defaults to 0.
        extras.put("ssdebug", "foo");
        if (notifyUser) {
            extras.put("ssnotify", "foo");
        }
        if (fullSync) {
            extras.put("ssfs", "true");
        }

        DriveSyncPreamble dsp = new DriveSyncPreamble(credential, Statics.getPrefs().getString("cnfid", null), Statics.getPrefs().getLong("changeid", 0), extras, new DbStorageAdapter(context));

        MyApp.globals.nullTagmap();

        dsp.doSyncPreamble(mainActivity, context);
    }

    /**
     * Create and return a dummy account for the sync. If already set up, does nothing.
     *
     * @param context
     * @return
     */
    public static Account createSyncAccount(Context context) {
        // Create the account type and default account
        String gmail = Statics.getPrefs().getString("gmail", null);
        // Returns null without the "gmail" preference. Otherwise it returns the account whether it
        // was just added or already existed, because addAccountExplicitly returns false in both
        // the exists and the error case.
        if (gmail == null) {
            MyLog.w("[G808] Can't make a sync account without a declared gmail account");
            return null;
        }
        Account newAccount = new Account(
                gmail, "couk.cleverthinking.cn6.sync");
        // Get an instance of the Android account manager
        AccountManager accountManager =
                (AccountManager) context.getSystemService(
                        Context.ACCOUNT_SERVICE);
        /*
         * Add the account and account type, no password or user data
		 * If successful, return the Account object, otherwise report an error.
		 */
        if (accountManager.addAccountExplicitly(newAccount, null, null)) {
            /*
             * If you don't set android:syncable="true" in
             * in your <provider> element in the manifest,
             * then call context.setIsSyncable(account, AUTHORITY, 1)
             * here.
             */
            MyLog.d("saa made account");
        } else {
            MyLog.d("saa account exists");
            /*
             * The account exists or some other error occurred. Log this, report it,
             * or handle it internally.
             */
        }
        return newAccount;

    }


    /**
     * Requests a sync through the sync framework, if auto sync is enabled and a google account is declared.
     * NOTE THIS WONT SYNC IF OFFILNE / NOT ALLOWED, as ContentResolver isn't informed!
	 */
    public static void requestSync(Context context) {
        // Does nothing unless the "syncauto" preference is true and an account can be made.
        if (!Statics.getPrefs().getBoolean("syncauto", false)) {
           MyLog.d("[G938] auto sync disabled");
            return;
        }

        Account mAccount = createSyncAccount(context);
        MyLog.d("saaa mAccount is " + mAccount);
        if (mAccount == null) {
            MyLog.w("[G848] can't sync without a declared google account");
            return;
        }
        // Pass the settings flags by inserting them in a bundle
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);

		/*
		 * Request the sync for the default account, authority, and
		 * manual sync settings
		 */
        ContentResolver cr = context.getContentResolver();
        // The account is marked syncable with auto-sync on at every request, before the manual
        // sync is asked for.
        cr.setIsSyncable(mAccount, "couk.cleverthinking.cn6.sync.provider", 1);
        cr.setSyncAutomatically(mAccount, "couk.cleverthinking.cn6.sync.provider", true);

        ContentResolver.requestSync(mAccount, "couk.cleverthinking.cn6.sync.provider", settingsBundle);
    }

    /**
     * sets a list of tags as an array of tagstableIds and a boolean array parallel, for use in GV
     * Filters out tags that are in tagstable but not in tagSet.
     * The achtung is that the originally passed tagset could contain different tags to notes' own tags, if tagstable has deleted / renamed any tags.
     *
     * @param noteTags
     * @return a TagStruct that contains an array of String tagstableids and a boolean array of which here ticked.
     */
    public TagStruct getTagsAsArray(List<String> noteTags) {
        // map of current tags
        TagStruct tg = new TagStruct(getTagmap().size());

        // Tags are sorted, and ifSet[i] flags the note's tags. With map values {work, home} and
        // note tags [home, x], the result is [home, work] / [true, false]. Tags missing from the
        // map are dropped.
        for (String k : getTagmap().values()) {
            tg.tagsArray.add(k);
        }
        Collections.sort(tg.tagsArray);
        int count = 0;
        for (String t : tg.tagsArray) {
            try {
                // A failure on one tag leaves its flag false and still advances count, keeping
                // both arrays aligned.
                tg.ifSet[count] = false;
                if (noteTags != null) {
                    for (String noteTag : noteTags) {
                        if (noteTag.equals(t)) {
                            tg.ifSet[count]=true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            count++;
        }

        return tg;

    }

    public HashMap<String, String> addtag(String t) {
        // Length is checked after trimming, so " a " adds nothing. It is stored trimmed as both key
        // and value.
        if (t != null && t.trim().length()>1) {
            getTagmap().put(t.trim(), t.trim());
        }
        return getTagmap();
    }

    public void nullTagmap() {
        tagMap=null;// forces retrieval
    }

    /**
     * Only for the "main" page, in any case. Statics.isFirstTime gates each system note by its
     * key.
     */
    public void doFirstTimeChecks(String pageOnOpen, Activity act) {
        // repeated actions, run on each open of main

        if ("main".equalsIgnoreCase(pageOnOpen)) {
            // quest notes
            if (Statics.isFirstTime(Statics.FIRST_123, true, true)) {
                FirstTimeEver.makeSystemNote(null, R.string.qn1_23_title, R.string.qn1_23_content, null);
            }
            if (Statics.isFirstTime(Statics.FIRST_126, true, true)) {
                FirstTimeEver.makeSystemNote(null, R.string.qn1_26_title, R.string.qn1_26_content, null);
            }
        }

    }

	public boolean[] getTagSetMap(ArrayList<String> tagsStrings) {
		return null;
	}

}
