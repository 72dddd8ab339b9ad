/*
 * Lists the storage operations DbStorageAdapter provides: looking notes and collections up by
 * drive id or local _id, inserting and updating them, deleting them physically or logically, and
 * undeleting them. It also covers fetching changed or deleted rows as cursors, purging logically
 * deleted rows, and writing or removing attached files.
 */
package couk.cleverthinking.cndb;

import android.database.Cursor;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public interface DbStorageAdapterI {
    Collection fetchCollectionByDriveId(String drive_id);

    long insertCollection(Collection c);

    void updateCollection(Collection c);

    void deleteCollection(Collection c);

    void deleteCollectionLogical(Collection c);

    AndroidNote fetchNoteByDriveId(String driveId);

    long insertNote(AndroidNote note);

    AndroidNote newNoteFromCursor(Cursor c);

    void deleteNote(String id);

    void deleteNote(long id);

    /**
     * In DbStorageAdapter, a true flag also removes the file named by the note's src before the
     * row is deleted.
     */
    void deleteNote(AndroidNote note, boolean deleteExternal);

    void deleteNoteLogical(AndroidNote note);

    void updateNote(AndroidNote n);

    void truncateCollection();

    void truncateNote();

    Cursor fetchChangedNotes();

    Cursor fetchChangedCollections();

    Cursor fetchDeletedCollections();

    Cursor fetchDeletedNotes();

    /**
     * logAccum may be null; when given, it is cleared and refilled with the drive ids of the items
     * marked.
     */
    void deleteCollectionLogicalCascade(Collection c, ArrayList<String> logAccum);

    int databaseDeleteAllLogicals();

    void undeleteItems(ArrayList<Long> undeletables);

    void deleteCollectionCascade(Collection coll);

    Collection fetchCollectionById(long realCollectionId);

    void clearDownNewlyUploadedFlags();

    File createExternalFile(String filename, InputStream is);

    void deleteExternalFile(String fname);
}
