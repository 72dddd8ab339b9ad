/*
 * Stores notes, collections and virtual folders in one SQLite database and keeps their attached
 * files in a directory chosen at construction. Every instance shares the same static helper and
 * database handle, which only the first constructor call creates. Notes and collections carry a
 * dirtymeta flag: non-zero marks a row as changed, and -4 marks it as logically deleted until
 * databaseDeleteAllLogicals removes the row and its file. A negative folder id is sent to the
 * virtual table, whose notes column holds a comma-separated list of note _ids; search fills that
 * table with hit lists. Cursors returned by the fetch methods must be closed by the caller.
 */
package couk.cleverthinking.cndb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Color;
import android.os.Environment;
import android.provider.BaseColumns;
import android.util.Log;

import couk.cleverthinking.mylog.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DbStorageAdapter implements DbStorageAdapterI {
    public static final String TAGS_DELIMITER = ",";
    public static final int SEARCH_FID_BOUNDARY = -10;
    /**
     * Static, so every adapter reads and writes through the same helper and database, whichever
     * Context later instances are built with.
     */
    private static DbHelper dbHelper;
    private static SQLiteDatabase notesDb;
    /**
     * Directory that every attached-file method resolves names against; the constructor guarantees
     * it is non-null once construction succeeds.
     */
    public File filesDir = null;

    /**
     * Throws IllegalStateException if the database can't be opened for writing or no files
     * directory can be found, so a constructed adapter always has both.
     */
    public DbStorageAdapter(Context context) {
        if (dbHelper == null) {
            dbHelper = new couk.cleverthinking.cndb.DbHelper(context);
            notesDb = dbHelper.getWritableDatabase();
            if (notesDb == null) {
                throw new IllegalStateException("[DbSA39] dbHelper.getWritableDatabase() has returned null");
            } else {
                System.out.println("notesDb not null !!!");
            }
        }

        // Prefers the app's directory on external storage when it is mounted, and falls back to
        // internal app storage otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            filesDir = context.getExternalFilesDir(null);
        } else {
            filesDir = context.getFilesDir();
        }
        if (filesDir == null) {
            MyLog.e("[DbSA78] could not identify storage location");
            throw new IllegalStateException("[DbSA78] could not identify storage location");
        } else {
            MyLog.d("[G138] storage location = " + filesDir.getName() + " canwrite=" + filesDir.canWrite() + " freespace=" + filesDir.getFreeSpace());
        }
    }

    /**
     * Test setup: with dimension 2 this gives collections title-0 and title-1, each with notes
     * ntitle-0 and ntitle-1, four notes in all. Both virtual folders then list the last note _id
     * and the one before it, so a last _id of 4 gives "4,3".
     */
    public void loadTestData(int dimension) {

        // Clear down all notes, collections and virtual folders, then add dimension collections
        // each holding dimension notes, plus two virtual folders
        truncateCollection();
        truncateVirtual();
        truncateNote();

        ArrayList<String> initContents = new ArrayList<String>();
        initContents.add(null);
        initContents.add("");
        initContents.add("peekonly");
        initContents.add("peekonly\n-=CleverNoteObject=-\n");
        initContents.add("\n-=CleverNoteObject=-\n");
        initContents.add("\n-=CleverNoteObject=-\n{}");
        initContents.add("\n-=CleverNoteObject=-\n{\"urls\":[\"http://www.bbcgoodfood.com/recipes/4106/\"]}");
        initContents.add("\n-=CleverNoteObject=-\n{\"tags\":[\"Tag:main\",\"Tag:fish\",\"Tag:pastry\",\"Tag:quick\"]}");
        initContents.add("\n-=CleverNoteObject=-\n{\"urls\":[\"http://www.bbcgoodfood.com/recipes/4106/\"],\"tags\":[\"Tag:main\",\"Tag:fish\",\"Tag:pastry\",\"Tag:quick\"]}");
        initContents.add("peek\n-=CleverNoteObject=-\n{\"urls\":[\"http://www.bbcgoodfood.com/recipes/4106/\"],\"tags\":[\"Tag:main\",\"Tag:fish\",\"Tag:pastry\",\"Tag:quick\"]}");

        long id = 0;
        for (int f = 0; f<dimension; f++) {

            ContentValues cv = new ContentValues();
            cv.put("title", "title-" + f);
            cv.put("id", "drive_id" + f);
            long cId = notesDb.insert("collection",null,cv);

            for (int n = 0; n < dimension; n++) {
                cv.clear();
                cv.put("title", "ntitle-" + n);
                cv.put("fid", cId);
                cv.put("class", "CleverNote");
                cv.put("dirtymeta", "-1");
                id = notesDb.insert("note",null,cv);
            }
        }

        // Built from the last insert only, assuming the two newest notes got consecutive ids; with
        // dimension 0 no note is inserted and the list is "0,-1".
        String ids = id + "," + (id - 1L);

        ContentValues cvv = new ContentValues();
        cvv.put(BaseColumns._ID, DbSchema.V_RECENT_ID);
        cvv.put("title", "Recent");
        cvv.put("notes", ids);
        notesDb.insert("virtual",null,cvv);

        ContentValues cvvv = new ContentValues();
        cvvv.put(BaseColumns._ID, DbSchema.V_PEEKS_ID);
        cvvv.put("title", "Quick notes");
        cvvv.put("notes", ids);
        notesDb.insert("virtual",null,cvvv);


    }

    @Override
    public void truncateCollection() {
        if (notesDb == null) {
            System.out.println("notesdb is null in truncateCollection");
        } else {
            System.out.println("notesdb is NOT null in truncateCollection");
        }
        notesDb.delete("collection",null,null);
    }

    @Override
    public void truncateNote() {
        notesDb.delete("note",null,null);
    }

    public void truncateVirtual() {
        notesDb.delete("virtual",null,null);
    }

    //---retrieves a particular collection---
    @Override
    public Collection fetchCollectionByDriveId(String id) {
        new SQLiteQueryBuilder().setTables("collection");

        // The id column holds the drive id, not the local _id; only the first matching row is
        // used.
        Cursor mCursor = notesDb.rawQuery("SELECT * FROM collection WHERE id = ?",new String[]{id});
        //query fetches first result
        if (mCursor.moveToFirst()) {
            Collection c = newCollectionFromCursor(mCursor);
            mCursor.close();
            return c;
        } else {
            mCursor.close();
            return null;
        }
    }

    /**
     * Unfiltered, so logically deleted rows (dirtymeta -4) are included; the caller closes the
     * cursor.
     */
    public Cursor fetchAllCollections() {
        Cursor c = notesDb.rawQuery("SELECT * FROM collection",null);
        return c;
    }

    public Cursor fetchAllNotes() {
        Cursor c = notesDb.rawQuery("SELECT * FROM note",null);
        return c;
    }

    @Override
    public Collection fetchCollectionById(long realFid) {

        // Negative ids belong to virtual folders, which live in another table with another column
        // layout.
        if (realFid < 0) {
            throw new IllegalArgumentException("[DbSA223] Cannot call fetchCollectionById with a negative collectionId. Use fetchVirtualById(). Coll id was " + realFid);
        }

        new SQLiteQueryBuilder().setTables("collection");
        Cursor mCursor = notesDb.rawQuery("SELECT * FROM collection WHERE _id = ?",new String[]{realFid + ""});
        //query fetches first result
        if (mCursor.moveToFirst()) {
            Collection c = newCollectionFromCursor(mCursor);
            mCursor.close();
            return c;
        } else {
            mCursor.close();
            return null;
        }
    }

    /**
     * Finds a live collection by exact title; rows marked -4 are skipped. With ignoreCase the
     * comparison uses NOCASE, so "Fish" matches "fish". With autoCreate, a missing title yields a
     * new row coloured from the title and flagged dirtymeta 1 so fetchChangedCollections reports
     * it. The returned object then carries the _id from insertCollection.
     */
    public Collection fetchCollectionByTitle(String title, boolean autoCreate, boolean ignoreCase) {

        new SQLiteQueryBuilder().setTables("collection");

        String collate = "";
        if (ignoreCase) {
            collate = "COLLATE NOCASE";
        }
        Cursor mCursor = notesDb.rawQuery("SELECT * FROM collection WHERE dirtymeta <> -4 and title = ? " + collate + "", new String[]{title});
        //query fetches first result
        if (mCursor.moveToFirst()) {
            Collection c = newCollectionFromCursor(mCursor);
            mCursor.close();
            return c;
        } else {
            if (autoCreate) {
                // does not exist, create it
                mCursor.close();
                Collection c = new Collection();
                c.setTitle(title);
                c.setColor(generateColourFromString(title));
                c.setDirtymeta(1);
                insertCollection(c);
                return c;
            } else {
                mCursor.close();
                return null;
            }
        }
    }

    public Collection fetchVirtualById(long realFid) {

        new SQLiteQueryBuilder().setTables("virtual");
        Cursor mCursor = notesDb.rawQuery("SELECT * FROM virtual WHERE _id = ?",new String[]{realFid + ""});
        //query fetches first result
        if (mCursor.moveToFirst()) {
            Collection c = newCollectionFromCursor(mCursor);
            mCursor.close();
            return c;
        } else {
            mCursor.close();
            return null;
        }
    }

    /**
     * Tells the two tables apart by whether the cursor has an etag column: collection rows are
     * read with the C_ indexes, virtual rows with the V_ indexes. The cursor must already sit on a
     * row.
     */
    public static Collection newCollectionFromCursor(Cursor c) {
        if (c.getColumnIndex("etag") > -1) {
            Collection cc = new Collection();
            cc._id = c.getInt(DbSchema.C__ID_I);
            cc.title = c.getString(DbSchema.C_TITLE_I);
            cc.description = c.getString(DbSchema.C_DESCRIPTION_I);
            cc.id = c.getString(DbSchema.C_ID_I);
            cc.color = c.getInt(DbSchema.C_COLOR_I);
            cc.dirtymeta = c.getInt(DbSchema.C_DIRTYMETA_I);
            cc.etag = c.getString(DbSchema.C_ETAG_I);
            return cc;
        } else {
            Collection cc = new Collection();
            cc._id = c.getInt(DbSchema.V__ID_I);
            cc.title = c.getString(DbSchema.V_TITLE_I);
            cc.color = c.getInt(DbSchema.V_COLOR_I);
            cc.etag = c.getString(2);
            return cc;
        }
    }

    //---insert a collection into the database---
    @Override
    public long insertCollection(Collection c) {
        // insert gives -1 on failure, and that value is stored on the collection as its _id.
        c._id = notesDb.insert("collection",null,c.getCv());
        return c._id;
    }

    //---updates a collection---
    @Override
    public void updateCollection(Collection c) {
        // Matches on the local _id, so a collection that was never inserted updates nothing.
        notesDb.update("collection", c.getCv(), BaseColumns._ID + " = ?", new String[]{c.get_id() + ""});
    }

    //---deletes a particular collection---
    @Override
    public void deleteCollection(Collection c) {
        deleteCollection(c.get_id());
    }

    //---deletes a particular collection---
    private void deleteCollection(long id) {
        notesDb.delete("collection", BaseColumns._ID + " = ?", new String[]{id + ""});
    }

    @Override
    public void deleteCollectionLogical(Collection c) {
        // -4 is the logical-delete mark that fetchDeletedCollections selects and
        // fetchCollectionByTitle skips.
        c.setDirtymeta(-4);
        updateCollection(c);
    }

    //---recall a particular note by its drive id---
    @Override
    public AndroidNote fetchNoteByDriveId(String driveId) {
        new SQLiteQueryBuilder().setTables("note");

        Cursor mCursor = notesDb.rawQuery("SELECT * FROM note WHERE id = ?",new String[]{driveId});
        if (mCursor.moveToFirst()) {
            AndroidNote c = newNoteFromCursor(mCursor);
            mCursor.close();
            return c;
        } else {
            mCursor.close();
            return null;
        }
    }

    //---recall a particular note by its id---
    public AndroidNote fetchNoteById(long realId) {
        new SQLiteQueryBuilder().setTables("note");
        System.out.println("SELECT * FROM note WHERE _id = ?");
        Cursor mCursor = notesDb.rawQuery("SELECT * FROM note WHERE _id = ?",new String[]{realId + ""});
        // If the class column names no loadable class, newNoteFromCursor throws
        // NullPointerException; it is caught here and the lookup returns null.
        try {
            if (mCursor.moveToFirst()) {
                AndroidNote c = newNoteFromCursor(mCursor);
                mCursor.close();
                return c;
            } else {
                mCursor.close();
            }
        } catch (NullPointerException ex) {
            MyLog.w("[DbSA438] not not found for _id " + realId);
        }
        return null;
    }

    @Override
    public AndroidNote newNoteFromCursor(Cursor c) {
        AndroidNote cc = instantiateClassFromName(c.getString(DbSchema.N_CLASS_I));
        cc.set_id(c.getLong(DbSchema.N__ID_I));
        cc.setConvert(c.getInt(DbSchema.N_CONVERT_I));
        cc.setFid(c.getLong(DbSchema.N_FID_I));
        cc.setDirtymedia(c.getInt(DbSchema.N_DIRTYMEDIA_I));
        cc.setEtag(c.getString(DbSchema.N_ETAG_I));
        cc.setGmime(c.getString(DbSchema.N_GMIME_I));
        cc.setId(c.getString(DbSchema.N_ID_I));
        cc.setLmime(c.getString(DbSchema.N_LMIME_I));
        cc.setContent(c.getString(DbSchema.N_CONTENT_I));
        cc.setReadDate(c.getString(DbSchema.N_READDATE_I));
        cc.setSrc(c.getString(DbSchema.N_SRC_I));
        cc.setTitle(c.getString(DbSchema.N_TITLE_I));
        cc.setWriteDate(c.getString(DbSchema.N_WRITEDATE_I));
        cc.setUrlsFromString(c.getString(DbSchema.N_URLS_Iu));
        cc.setTagsSI(c.getString(DbSchema.N_TAGS_Iu), true);
        cc.setDirtymeta(c.getInt(DbSchema.N_DIRTYMETA_I));
        cc.clearCv();
        return cc;
    }

    public AndroidNote instantiateClassFromName(String className) {
        AndroidNote aNote = null;
        try {
            // Class names resolve inside this adapter's package, so "CleverNote" becomes
            // couk.cleverthinking.cndb.CleverNote; the class needs a public no-argument
            // constructor, and any failure is logged and yields null.
            String cn = this.getClass().getPackage().getName() + "." + className;
            Class cls = Class.forName(cn);
            aNote = (AndroidNote) cls.newInstance();
        } catch (Exception ex) {
            MyLog.e("[DbSA165] exception instantiating class for " + this.getClass().getPackage() + "." + className);
            ex.printStackTrace();
        }
        return aNote;
    }

    //---insert a note into the database---
    @Override
    public long insertNote(AndroidNote cnote) {
        long id = notesDb.insert("note", null, cnote.getCv());
        // The note's _id is set even when the insert fails, in which case it becomes -1.
        cnote.set_id(id);
        if (id == -1) {
            MyLog.e("[DbSA249] Insert failed for " + cnote);
        }
        return id;
    }

    //---deletes a particular note---
    @Override
    public void deleteNote(String id) {
        // Matches the drive id column, whereas the long overload matches the local _id.
        notesDb.delete("note", "id = ?", new String[]{id});
    }

    //---deletes a particular note---
    @Override
    public void deleteNote(long id) {
        notesDb.delete("note", BaseColumns._ID + " = ?", new String[]{id + ""});
    }

    //---deletes a particular note---
    @Override
    public void deleteNote(AndroidNote note, boolean andAttachedFiles) {
        // The attached file is named by src under filesDir; a failure to remove it is only
        // printed, and the row is still deleted.
        if (andAttachedFiles) {
            if (note.getSrc() != null  &&  note.getSrc().length() > 0) {
                try {
                    deleteExternalFile(note.getSrc());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Deletes by local _id: a note never synced has no drive id ("" or null) to match on.
        deleteNote(note.get_id());
    }

    @Override
    public void deleteNoteLogical(AndroidNote ref) {
        // Only flags the row with -4; the row itself stays until databaseDeleteAllLogicals runs.
        ref.setDirtymeta(-4);
        updateNote(ref);
    }

    @Override
    public void updateNote(AndroidNote ref) {
        notesDb.update("note", ref.getCv(), BaseColumns._ID + " = ?", new String[]{ref.get_id() + ""});
    }


    /**
     * Negative ids are virtual folders and non-negative ids are real collections; both branches
     * return null when there are no notes.
     */
    public Cursor fetchNotesForCollection(long realCollectionId) {
        if (realCollectionId < 0) {
            return fetchNotesForVirtualCollection(realCollectionId);
        } else {
            return fetchNotesForRealCollection(realCollectionId);
        }

    }

    public Cursor fetchNotesForRealCollection(long collectionId) {
        // Returns the cursor already on its first row, so callers move it to position -1 before a
        // moveToNext loop.
        Cursor mCursor = notesDb.rawQuery("SELECT * FROM note WHERE fid = ?",new String[]{collectionId + ""});
        if (mCursor.moveToFirst()) {
            return mCursor;
        } else {
            mCursor.close();
            return null;
        }
    }

    @Override
    public Cursor fetchChangedCollections() {
        // Any non-zero dirtymeta counts, which includes rows logically deleted with -4.
        Cursor c = notesDb.rawQuery("SELECT * FROM collection WHERE dirtymeta <> 0",null);
        return c;
    }

    public Cursor fetchCollections() {
        Cursor c = notesDb.rawQuery("SELECT * FROM collection WHERE dirtymeta <> 0",null);
        return c;
    }

    /**
     * logAccum is rebuilt as the collection's drive id, then a null, then the drive id of each
     * note marked here. Notes are flagged before the collection, and all of them stay in the
     * database.
     */
    @Override
    public void deleteCollectionLogicalCascade(Collection coll, ArrayList<String> logAccum) {

        if (logAccum != null) {
            logAccum.clear();
            logAccum.add(coll.getId());
            logAccum.add(null);
        }

        // Mark each note of the collection logically deleted (dirtymeta -4)
        Cursor nr = fetchNotesForCollection(coll.get_id());
        // Without rewinding, the first moveToNext would skip the row the cursor arrives on.
        if (nr != null) nr.moveToPosition(-1); // it arrives on its first row
        while (nr != null  &&  nr.moveToNext()) {
            AndroidNote n = newNoteFromCursor(nr);
            deleteNoteLogical(n);
            if (logAccum != null) {
                logAccum.add(nr.getString(DbSchema.N_ID_I));
            }
        }
        if (nr != null) nr.close();
        // And finally mark for local collection deletion
        deleteCollectionLogical(coll);
    }

    /**
     * Physically removes every row flagged -4, notes before collections, and returns how many rows
     * it removed. A null src makes File's constructor throw NullPointerException, which is caught
     * so the note row is still deleted.
     */
    @Override
    public int databaseDeleteAllLogicals() {
        int count = 0;
        Cursor c = fetchDeletedNotes();
        while (c.moveToNext()) {
            try {
                deleteExternalFile(c.getString(DbSchema.N_SRC_I));
            } catch (Exception ex) {
                MyLog.e("[DbSA649] exception deleting external file " +  c.getString(DbSchema.N_SRC_I) + " " + ex);
            }
            deleteNote(c.getLong(DbSchema.N__ID_I));
            count++;
        }
        c.close();

        c = fetchDeletedCollections();
        while (c.moveToNext()) {
            deleteCollection(c.getLong(DbSchema.C__ID_I));
            count++;
        }
        c.close();
        return count;
    }

    /**
     * Restores items by setting dirtymeta back to 1. With more than one element, [0] is a
     * collection _id, [1] is ignored and note _ids start at [2]; so [5, x, 12, 13] restores
     * collection 5 and notes 12 and 13. A single element is taken as a note id. The list is
     * emptied afterwards.
     */
    @Override
    public void undeleteItems(ArrayList<Long> undeletables) {

        MyLog.d("d size=" + undeletables.size());

        int firstNoteIndex = 0;
        // zeroth index is the target folder and index 1 is skipped
        if (undeletables.size() > 1) {
            Collection coll = fetchCollectionById(undeletables.get(0));
            if (coll != null) {
                coll.setDirtymeta(1);
                updateCollection(coll);
            } else {
                MyLog.e("[DbSA696] Problen that no collection found for " + undeletables.get(0));
            }
            firstNoteIndex = 2;
        }

        AndroidNote n = null;
        for (int f=firstNoteIndex; f<undeletables.size(); f++) {
            MyLog.d(f + " " + undeletables.get(f));
            // fetchNoteById gives null for a missing id, so the setter throws and the catch logs
            // it and moves on to the next id.
            n = fetchNoteById(undeletables.get(f));
            try {
                n.setDirtymeta(1);
                updateNote(n);
            } catch (NullPointerException ex) {
                MyLog.w("[DbSA695] attempt to undelete failed coz note not found ");
            }
        }
        undeletables.clear();
    }

    /**
     * Unlike the logical cascade, this removes the rows and each note's attached file at once,
     * with no -4 stage.
     */
    @Override
    public void deleteCollectionCascade(Collection coll) {
        // If note/s then delete all from db
        Cursor nr = fetchNotesForCollection(coll.get_id());
        if (nr != null) nr.moveToPosition(-1); // it arrives on its first row
        while (nr != null  &&  nr.moveToNext()) {
            AndroidNote n = newNoteFromCursor(nr);
            deleteNote(n, true);
        }
        if (nr != null) nr.close();
        // And finally delete the collection itself
        deleteCollection(coll);
    }

    @Override
    public Cursor fetchChangedNotes() {
        // A note counts as changed if its metadata is flagged or its media flag is positive; null
        // or empty dirtymedia is excluded before the numeric test.
        Cursor c = notesDb.rawQuery("SELECT * FROM note WHERE dirtymeta <> 0 or (dirtymedia not null and dirtymedia <> '' and dirtymedia > 0)",null);
        return c;
    }

    @Override
    public Cursor fetchDeletedNotes() {
        Cursor c = notesDb.rawQuery("SELECT * FROM note WHERE dirtymeta = -4",null);
        return c;
    }

    @Override
    public Cursor fetchDeletedCollections() {
        Cursor c = notesDb.rawQuery("SELECT * FROM collection WHERE dirtymeta = -4",null);
        return c;
    }

    /**
     * Reads the folder's comma-separated _id list and places it straight inside an IN clause, so
     * "7,9" becomes "_id in (7,9)". Returns the cursor on its first row, or null if the folder,
     * its list or its notes are missing.
     */
    public Cursor fetchNotesForVirtualCollection(long realCollectionId) {

        Cursor mCursor = notesDb.rawQuery("SELECT * FROM virtual WHERE _id = ?",new String[]{realCollectionId + ""});
        if (! mCursor.moveToFirst()) {
            MyLog.e("[DbSA366] couldn't find a virtual folder with _id " + realCollectionId);
            mCursor.close();
            return null;
        }
        String list = mCursor.getString(DbSchema.V_NOTES_I);
        mCursor.close();

        if (list == null  ||  list.length() == 0) {
            MyLog.e("[DbSA382] empty or missing notes list for virtual folder " + realCollectionId);
            return null;
        } else {

            String sql = "SELECT * FROM note WHERE _id in (" + list + ")";
            System.out.println(sql + " ?=" + list);
            Cursor c = notesDb.rawQuery(sql, null);
            if (c.moveToFirst()) {
                return c;
            } else {
                MyLog.e("[DbSA373] couldn't find any notes for virtual folder with _id " + realCollectionId);
                c.close();
                return null;
            }
        }
    }

    public void deleteVirtualSearchFolders() {
        // Removes virtual folders with _ids below -10, which is where search puts its folders.
        notesDb.delete("virtual"," _id < " + SEARCH_FID_BOUNDARY,null);
    }

    /**
     * Terms are ANDed together, and each one may match a title substring, a whole tag in tagsu, or
     * a content substring. Searching fish "short pastry" gives the terms fish and short pastry,
     * with three binds each. Returns 0 for no hits, otherwise the row id from inserting a virtual
     * folder that lists the hits. Empty text yields no terms and so matches every note not flagged
     * -4.
     */
    public long search(String searchText) {

        ArrayList<String> binds = new ArrayList<>();
        // Each match is either a quoted phrase or a run of non-space characters that doesn't start
        // with a quote; trailing whitespace is consumed.
        Matcher m = Pattern.compile("([^\"]\\S*|\".+?\")\\s*").matcher(searchText);
        String base = "SELECT _id FROM note where dirtymeta <> -4";
        while (m.find()) {
            String t = m.group(1).replace("\"", "");
            binds.add(t);
            // The tag bind drops every '#', so #main is matched against tags as main while title
            // and content still look for #main.
            binds.add(t.replaceAll("\\#", ""));
            binds.add(t);

            MyLog.d("searchterm: " + m.group(1).replace("\"",""));
            // Wrapping tagsu in commas lets the ',term,' pattern match a whole tag at either end
            // of the list as well as in the middle.
            base = base + " and (title like '%' || ? || '%'  " +
                    "or ','|| tagsu||','  like '%,' || ? || ',%' " +
                    " or content like '%' || ? || '%' )";
        }

        base = base + " COLLATE NOCASE";
        MyLog.d("[DbSA658] sort sql is " + base);

        String[] args = binds.toArray(new String[binds.size()]);
        Cursor c = notesDb.rawQuery(base,args);

        if (c.moveToFirst()) {
            // Convert cursor of ids into a comma separated string
            String listasString = "";
            do {
                MyLog.d("hit: " + c.getLong(0));
                listasString = listasString + "," + c.getLong(0);
            } while (c.moveToNext());
            // The loop prefixes every id with a comma, so ",7,9" has only its leading comma
            // stripped, giving "7,9".
            listasString = listasString.replaceFirst(",","");
            c.close();

            // Write the id list into a virtual folder and return the _id
            ContentValues cvv = new ContentValues();
            // Time in milliseconds, kept at -10 or below, so each search gets its own id.
            long fid = SEARCH_FID_BOUNDARY - (System.currentTimeMillis() % 999999999L);
            cvv.put(BaseColumns._ID, fid);
            cvv.put("title", searchText);
            cvv.put("notes", listasString);
            return notesDb.insert("virtual", null, cvv);
        } else {
            // No hits from search
            c.close();
            return 0;
        }
    }


    @Override
    public void clearDownNewlyUploadedFlags() {
        ContentValues cv = new ContentValues();
        cv.put("dirtymedia",0);
        // Resets media flags of -3 to 0; other values are left as they are.
        notesDb.update("note",cv,"dirtymedia = -3",null);
    }

    /**
     * The String overload always logs and returns null.
     */
    public Cursor fetchNotesForCollection(String realCollectionId) {
        MyLog.e("[DbSA341] Not implemented!!!!!");
        return null;
    }

    /**
     * Builds an unsaved CleverNote with empty title and content and both dates set to now; it gets
     * an _id only after insertNote.
     */
    public static AndroidNote makeNewNote(boolean peekIt) {
        AndroidNote cn = new CleverNote();
        cn.setPeek(peekIt);
        cn.setTitle("");
        cn.setContent("");
        cn.setReadDate(getFormattedDate(null));
        cn.setWriteDate(getFormattedDate(null));
        return cn;
    }


    public static String getFormattedDate(Date date) {
        if (date == null) {
            date = new Date();
        }
        // Uses the default time zone, and a new formatter is made on each call.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(date);
    }

    /**
     * Takes bytes 1 to 3 of the title in the default charset. The "abcdef" suffix ensures those
     * bytes exist: an empty title uses 'b', 'c' and 'd', giving rgb(193, 191, 189).
     */
    public static int generateColourFromString(String title) {
        title = title + "abcdef";
        byte[] chars = title.getBytes();

        int red = generateOneChannel(chars[1]);
        int green = generateOneChannel(chars[2]);
        int blue = generateOneChannel(chars[3]);

        try {
            return Color.rgb(red,green,blue);
        } catch (Exception ex) {
            return 12345566;
        }
    }

    private static int generateOneChannel(int c) {
        // For a byte of 32 or more the result lies between 186 and 255; 'b' (98) gives (66*2)%70 =
        // 62, so 255-62 = 193.
        int res = (255 - (((c - 32)*2)%70));
        return res;
    }


    /**
     * Collects the distinct tags across all notes, including those flagged -4, and uses each tag
     * as both key and value. Tags of one character or less are skipped. Any exception is logged,
     * and the tags gathered so far are returned.
     */
    public HashMap<String, String> getAllTags() {
        HashMap<String, String> accum = new HashMap<>();
        try {
            Cursor nc = fetchAllNotes();
            CleverNote n = new CleverNote();
            while (nc.moveToNext()) {
                String cv = nc.getString(DbSchema.N_TAGS_Iu);
                if (cv == null  ||  cv.length() < 1) {
                    //do nothing
                } else {
                    String[] tags = n.cV2tags(cv);
                    for (String t : tags) {
                        if (t == null  ||  t.length() <= 1) {
                            // do nothing
                        } else {
                            // Put as map key, because hashmap will enforce uniqueness
                            accum.put(t, t);
                        }
                    }
                }
            }
            nc.close();
        } catch (Exception ex) {
            MyLog.e("[Dbs796] exception scanning notes for tags " + ex,ex);
        }
        return accum;
    }


    /**
     * Replaces any file of that name, copying the stream in 16 KB chunks and then closing both
     * streams. On an IOException the error is logged and the File is still returned, so it may be
     * partial or missing.
     */
    @Override
    public File createExternalFile(String filename, InputStream is) {
        // TODO: on a background thread (and full error handling)

        try {
            deleteExternalFile(filename);   //belt and braces
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        File file = new File(filesDir, filename);
        try {
            OutputStream os = new FileOutputStream(file);
            byte[] data = new byte[16384];
            for (int n; (n = is.read(data)) != -1; ) os.write(data, 0, n);
            is.close();
            os.close();
        } catch (IOException e) {
            Log.w("ExternalStorage", "Error writing " + file, e);
        }
        return file;
    }

    @Override
    public void deleteExternalFile(String fname) {
        // TODO: on a background thread

        if (filesDir != null) {
            // File.delete just returns false when nothing is there, so a missing file is not an
            // error.
            new File(filesDir, fname).delete();
        }
    }

    public boolean hasExternalFile(String fname) {
        if (filesDir != null) {
            return new File(filesDir, fname).exists();
        } else {
            return false;
        }
    }
}
