/*
 * Keeps collections and notes in memory behind DbStorageAdapterI. Each collection sits in
 * collArray and in two maps, collMap by drive id and collMapLong by _id. Each note sits in
 * noteArray and in noteMap by drive id, so inserts, updates and deletes must touch the list and
 * the maps together. Logical deletion only sets dirtymeta to -4; the fetch methods scan the lists
 * and return matches through MyCursor, and databaseDeleteAllLogicals later purges marked rows.
 * Collections and notes draw their _ids from the one counter, lastId.
 */
package couk.cleverthinking.cndb;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class MockDbStorageAdapter implements DbStorageAdapterI {

	public ArrayList<Collection> collArray = new ArrayList<Collection>();
	public ArrayList<AndroidNote> noteArray = new ArrayList<AndroidNote>();

	public HashMap<Long, Collection> collMapLong = new HashMap<Long, Collection>();
	public HashMap<String, Collection> collMap = new HashMap<String, Collection>();
	public HashMap<String, AndroidNote> noteMap = new HashMap<String, AndroidNote>();
	public static final int SEARCH_FID_BOUNDARY = (-10);

	public static final String TAGS_DELIMITER = ",";
	private static DbHelper dbHelper;
	private static SQLiteDatabase notesDb;
	private long lastId; // the last _id handed out, so two inserts in one millisecond still differ

	@Override
	public void truncateCollection() {
		this.collMap.clear();
		this.collMapLong.clear();
		this.collArray.clear();
	}

	@Override
	public void truncateNote() {
		this.noteMap.clear();
		this.noteArray.clear();
	}

	@Override
	public Collection fetchCollectionByDriveId(String driveId) {
		return collMap.get(driveId);
	}

	@Override
	public Collection fetchCollectionById(long id) {
		return collMapLong.get(id);
	}

	@Override
	public long insertCollection(Collection c) {
		// The _id is the clock in milliseconds unless that would not pass the last one handed out.
		// With lastId 5000 and the clock at 5000 the new _id is 5001; with the clock at 6000 it is
		// 6000. Any _id already on c is overwritten.
		c._id = lastId = Math.max(System.currentTimeMillis(), lastId + 1);
		collArray.add(c);
		collMap.put(c.getId(), c);
		collMapLong.put(c.get_id(), c);
		return c.get_id();
	}

	/**
	 * Replaces both map entries, then swaps the list entry found by _id, so c moves to the end of
	 * collArray. If no listed collection has c's _id, i ends equal to the list size and remove
	 * throws IndexOutOfBoundsException.
	 */
	@Override
	public void updateCollection(Collection c) {
		collMap.put(c.getId(), c);
		collMapLong.put(c.get_id(), c);
		int i = 0;
		for (Collection lc : this.collArray) {
			if (lc.get_id() == c.get_id()) {
				break;
			}
			i++;
		}
		this.collArray.remove(i);
		this.collArray.add(c);
	}

	@Override
	public void deleteCollection(Collection removed) {
		collMap.remove(removed.getId());
		collMapLong.remove(removed.get_id());
		int i = 0;
		for (Collection lc : this.collArray) {
			if (lc.get_id() == removed.get_id()) {
				break;
			}
			i++;
		}
		this.collArray.remove(i);
	}

	/**
	 * Only marks the collection with -4. It stays in the list and maps until
	 * databaseDeleteAllLogicals, and both fetchDeletedCollections and fetchChangedCollections
	 * return it until then.
	 */
	@Override
	public void deleteCollectionLogical(Collection removed) {
		removed.setDirtymeta(-4);
	}

	@Override
	public AndroidNote fetchNoteByDriveId(String id) {
		return noteMap.get(id);
	}

	/**
	 * MyCursor.getString ignores the column index and returns the drive id of the row at the
	 * cursor's position, which is then looked up in noteMap; an unknown drive id gives null.
	 */
	@Override
	public AndroidNote newNoteFromCursor(Cursor c) {
		String id = c.getString(999);
		return noteMap.get(id);
	}

	/**
	 * When no listed note has this drive id, i ends equal to the list size, remove throws
	 * IndexOutOfBoundsException, and the catch only prints a message.
	 */
	@Override
	public void deleteNote(String id) {
		noteMap.remove(id);

		int i = 0;
		for (AndroidNote note : this.noteArray) {
			if (note.getId().equals(id)) {
				break;
			}
			i++;
		}
		try {
			this.noteArray.remove(i);
		} catch (IndexOutOfBoundsException e) {
			System.out.println("attempt to delete non existent nid " + id
					+ "  \"[dbs497] attempt to delete a null note  + driveNid"
					+ " + . check if this is a folder\");");
		}
	}

	/**
	 * Only a matching note tells which drive id to drop from noteMap; an unknown _id leaves i at
	 * the list size and ends in the same printed message.
	 */
	@Override
	public void deleteNote(long id) {
		int i = 0;
		for (AndroidNote note : this.noteArray) {
			if (note.get_id() == id) {
				noteMap.remove(note.getId());
				break;
			}
			i++;
		}

		try {
			this.noteArray.remove(i);
		} catch (IndexOutOfBoundsException e) {
			System.out.println("attempt to delete non existent _id " + id
					+ "  \"[dbs497] attempt to delete a null note  + driveNid"
					+ " + . check if this is a folder\");");
		}

	}

	@Override
	public void deleteNoteLogical(AndroidNote note) {
		note.setDirtymeta(-4);
	}

	/**
	 * A nonzero _id is kept and lastId is not moved, which lets updateNote re-add a note under its
	 * old _id. A second note with the same drive id replaces the first in noteMap, but both stay
	 * in noteArray.
	 */
	@Override
	public long insertNote(AndroidNote transientNote) {
		if (transientNote.get_id() == 0) {
			transientNote.set_id(lastId = Math.max(System.currentTimeMillis(), lastId + 1));
		}

		noteMap.put(transientNote.getId(), transientNote);
		noteArray.add(transientNote);
		return transientNote.get_id();
	}

	/**
	 * Removes the note by drive id and re-adds the same object, so its _id is kept and it moves to
	 * the end of noteArray.
	 */
	@Override
	public void updateNote(AndroidNote localNote) {
		deleteNote(localNote, true);
		insertNote(localNote);
	}

	@Override
	public void deleteNote(AndroidNote n, boolean deleteExternal) {
		deleteNote(n.getId());
	}

	@Override
	public void deleteCollectionCascade(Collection collection) {
		deleteCollection(collection);
		throw new IllegalAccessError("this hasn;t been implemented yet. Need to iterate notes deleting any for the given collection");
	}

	/**
	 * The list is passed to the cursor before it is filled, and the cursor keeps that same list,
	 * so it sees every row added afterwards. Any nonzero dirtymeta counts, including -4.
	 */
	@Override
	public MyCursor fetchChangedCollections() {
		ArrayList<Object> list = new ArrayList<Object>();
		MyCursor cursor = new MyCursor(list);
		for (Collection c : collArray) {
			if (c.getDirtymeta() != 0) {
				list.add(c);
			}
		}
		return cursor;

	}

	@Override
	public MyCursor fetchChangedNotes() {
		ArrayList<Object> list = new ArrayList<Object>();
		MyCursor cursor = new MyCursor(list);
		for (AndroidNote c : noteArray) {
			System.out.println("n-meta " + c.getDirtymeta());
			if (c.getDirtymeta() != 0 || c.getDirtymedia() > 0) {
				list.add(c);
			}
		}
		return cursor;
	}

	@Override
	public Cursor fetchDeletedNotes() {
		ArrayList<Object> list = new ArrayList<Object>();
		MyCursor cursor = new MyCursor(list);
		for (AndroidNote c : noteArray) {
			if (c.getDirtymeta() == -4) {
				list.add(c);
			}
		}
		return cursor;
	}

	@Override
	public Cursor fetchDeletedCollections() {
		ArrayList<Object> list = new ArrayList<Object>();
		MyCursor cursor = new MyCursor(list);
		for (Collection c : collArray) {
			if (c.getDirtymeta() == -4) {
				list.add(c);
			}
		}
		return cursor;
	}

	@Override
	public void clearDownNewlyUploadedFlags() {
		for (AndroidNote c : noteArray) {
			if (c.getDirtymedia() == -3) {
				c.setDirtymedia(0);
			}
		}		
	}

	/**
	 * Cursor over a list whose rows are Collection or AndroidNote objects. Only the row count, the
	 * moves, getString and getLong read the list; the other getters return fixed values. pos
	 * starts at 0, so the first row is current right after construction, and the first moveToNext
	 * goes to the second row.
	 */
	public class MyCursor implements Cursor {
		public ArrayList<Object> arrayList;
		private int pos = 0;

		public MyCursor(ArrayList<Object> list) {
			this.arrayList = list;
		}

		@Override
		public void close() {

		}

		@Override
		public void copyStringToBuffer(int arg0, CharArrayBuffer arg1) {

		}

		@Override
		public void deactivate() {

		}

		@Override
		public byte[] getBlob(int arg0) {
			return new byte[0];
		}

		@Override
		public int getColumnCount() {
			return arrayList.size();
		}

		@Override
		public int getColumnIndex(String arg0) {
			return 0;
		}

		@Override
		public int getColumnIndexOrThrow(String arg0)
				throws IllegalArgumentException {
			return 0;
		}

		@Override
		public String getColumnName(int arg0) {
			return null;
		}

		@Override
		public String[] getColumnNames() {
			return new String[0];
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public double getDouble(int arg0) {
			return 0;
		}

		@Override
		public Bundle getExtras() {
			return null;
		}

		@Override
		public float getFloat(int arg0) {
			return 0;
		}

		@Override
		public int getInt(int arg0) {
			return 0;
		}

		@Override
		public long getLong(int arg0) {
			Object row = arrayList.get(pos); // like getString, the column index is ignored
			return row instanceof Collection ? ((Collection) row).get_id() : ((AndroidNote) row).get_id();
		}

		@Override
		public Uri getNotificationUri() {
			return null;
		}

		@Override
		public int getPosition() {
			return pos;
		}

		@Override
		public short getShort(int arg0) {
			return 0;
		}

		// the current row is either a collection or a note; the column index is ignored
		@Override
		public String getString(int arg0) {
			try {
				// A note row fails this cast with ClassCastException, and the catch then reads the
				// same row as a note.
				Collection c = (Collection) arrayList.get(pos);
				return c.getId();
			} catch (Exception ex) {
				AndroidNote n = (AndroidNote) arrayList.get(pos);
				return n.getId();
			}
		}

		@Override
		public int getType(int arg0) {
			return 0;
		}

		@Override
		public boolean getWantsAllOnMoveCalls() {
			return false;
		}

		@Override
		public boolean isAfterLast() {
			return false;
		}

		@Override
		public boolean isBeforeFirst() {
			return false;
		}

		@Override
		public boolean isClosed() {
			return false;
		}

		@Override
		public boolean isFirst() {
			return false;
		}

		@Override
		public boolean isLast() {
			return false;
		}

		@Override
		public boolean isNull(int arg0) {
			return false;
		}

		/**
		 * offset is taken as an absolute row index, not as relative to pos. It is accepted
		 * whenever it is below the row count, and moveToPosition relies on that.
		 */
		@Override
		public boolean move(int offset) {
			if (offset < arrayList.size()) {
				pos = offset;
				return true;
			}
			return false;
		}

		@Override
		public boolean moveToFirst() {
			pos = 0;
			return true;
		}

		@Override
		public boolean moveToLast() {
			return false;
		}

		@Override
		public boolean moveToNext() {
			pos++;
			return pos < arrayList.size();
		}

		@Override
		public boolean moveToPosition(int position) {
			return move(position);
		}

		@Override
		public boolean moveToPrevious() {
			return false;
		}

		@Override
		public void registerContentObserver(ContentObserver observer) {

		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public boolean requery() {
			return false;
		}

		@Override
		public Bundle respond(Bundle extras) {
			return null;
		}

		@Override
		public void setExtras(Bundle extras) {

		}

		@Override
		public void setNotificationUri(ContentResolver cr, Uri uri) {

		}

		@Override
		public void unregisterContentObserver(ContentObserver observer) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

		}

	}

	/**
	 * Marked rows are gathered first and removed after the loop, because removing from a list
	 * inside its for-each throws ConcurrentModificationException. The result counts both kinds of
	 * row, so one marked note and one marked collection return 2.
	 */
	@Override
	public int databaseDeleteAllLogicals() {
		int found = 0;
		ArrayList<AndroidNote> notelist = new ArrayList<AndroidNote>();
		for (AndroidNote note : this.noteArray) {
			if (note.getDirtymeta() == -4) {
				found++;
				notelist.add(note);
			}
		}

		noteArray.removeAll(notelist);
		for (AndroidNote note : notelist) noteMap.remove(note.getId());

		ArrayList<Collection> collist = new ArrayList<Collection>();

		for (Collection collection : this.collArray) {
			if (collection.getDirtymeta() == -4) {
				found++;
				collist.add(collection);
			}
		}
		collArray.removeAll(collist);
		for (Collection collection : collist) {
			collMap.remove(collection.getId());
			collMapLong.remove(collection.get_id());
		}

		return found;
	}

	// the first entry is a collection _id, the second is skipped, the rest are note _ids
	@Override
	public void undeleteItems(ArrayList<Long> itemSet) {
		// A list of two or more entries is read as a collection followed by notes; a single entry
		// is taken as a note _id. For [10, 0, 20, 21], collection 10 and notes 20 and 21 get
		// dirtymeta 1; for [20], only note 20 does.
		int firstNoteIndex = 0;
		// folder
		if (itemSet.size() > 1) {
			long fid = itemSet.get(0);
			this.mockGetCollById(fid).setDirtymeta(1);
			firstNoteIndex = 2;
		}
		// now all the notes
		for (int i = firstNoteIndex; i < itemSet.size(); i++) {
			long nid = itemSet.get(i);
			AndroidNote n = this.mockGetNoteById(nid);
			if (n != null) n.setDirtymeta(1); // like DbStorageAdapter, an id with no note is skipped
		}
	}

	// used by the above method only. emulates sql on collection id
	private Collection mockGetCollById(long targetCollId) {
		for (Collection coll : this.collArray) {
			if (coll.get_id() == targetCollId) {
				return coll;
			}
		}
		return null;
	}
	private AndroidNote mockGetNoteById(long targetNoteid) {
		for (AndroidNote note : this.noteArray) {
			if (note.get_id() == targetNoteid) {
				return note;
			}
		}
		return null;
	}

	@Override
	public File createExternalFile(String destFileId, InputStream content) {
		// not implemented
		return null;
	}

	@Override
	public void deleteExternalFile(String fileId) {
		
	}

	/**
	 * Clears deletedIds when it is given, then fills it with the collection's drive id, a null
	 * entry, and the drive id of each note whose fid equals the collection's _id. Those notes get
	 * -4 in both dirtymeta and dirtymedia, so fetchDeletedNotes and databaseDeleteAllLogicals pick
	 * them up along with the collection.
	 */
	@Override
	public void deleteCollectionLogicalCascade(Collection del,ArrayList<String> deletedIds) {
		if(deletedIds!=null){
			deletedIds.clear();
			deletedIds.add(del.getId());
			deletedIds.add(null);			
		}
		
		del.setDirtymeta(-4);
		// also mark all associated notes deleted
		for (AndroidNote c: this.noteArray){
			if(c.getFid()==del.get_id()){
				c.setDirtymedia(-4);
				c.setDirtymeta(-4);
				if(deletedIds!=null){
					deletedIds.add(c.getId());
				}
			}
		}
	
	}
}
