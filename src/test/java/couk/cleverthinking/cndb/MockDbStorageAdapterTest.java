/*
 * Runs the adapter under Robolectric, and setUp gives each test a fresh MockDbStorageAdapter.
 * Several tests seed data by calling testInsertCollection or testInsertNote directly. Those insert
 * fid1 or nid1 and leave the new _id in lastFolder_id or lastNote_id for the caller's later
 * assertions. Assertions read the adapter's public lists directly as well as going through its
 * interface methods.
 */
package couk.cleverthinking.cndb;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MockDbStorageAdapterTest {
MockDbStorageAdapter dbsa;
long lastFolder_id,lastNote_id; // last inserted ids, reused by tests that call other tests

	@Before
	public void setUp() throws Exception {
		dbsa = new MockDbStorageAdapter();		
	}

	/**
	 * Only collArray is checked after truncation, although truncateCollection clears both maps as
	 * well.
	 */
	@Test
	public void testTruncateCollection() throws Exception {
		this.testInsertCollection();
		assertEquals("coll id should match",
				dbsa.fetchCollectionById(lastFolder_id).getId(), "fid1");
		
		dbsa.truncateCollection();
		assertEquals("empty colls",
				dbsa.collArray.size(), 0);
	}

	@Test
	public void testTruncateNote() throws Exception {
		this.testInsertNote();
		assertEquals("note id should match",
				dbsa.fetchNoteByDriveId("nid1").getId(), "nid1");
		
		dbsa.truncateNote();
		assertEquals("empty notes",
				dbsa.noteArray.size(), 0);
	}

	@Test
	public void testFetchCollectionByDriveId() throws Exception {
		this.testInsertCollection();
		assertEquals("coll fid should match",
				dbsa.fetchCollectionByDriveId("fid1").getId(), "fid1");
	}

	@Test
	public void testFetchCollectionById() throws Exception {
		this.testInsertCollection();
		assertEquals("coll id should match",
				dbsa.fetchCollectionById(lastFolder_id).getId(), "fid1");
	}

	@Test
	public void testInsertCollection() throws Exception {
		Collection c = new Collection();
		c.setId("fid1");
		lastFolder_id = dbsa.insertCollection(c);

		assertEquals("should have 1 coll",
				dbsa.collArray.size(), 1);				
	}

	/**
	 * The same object is changed and passed back. The test checks that updateCollection swaps the
	 * list entry rather than adding a second one, and that the _id given at insert survives.
	 */
	@Test
	public void testUpdateCollection() throws Exception {
		Collection c = new Collection();
		c.setId("fid1");
		lastFolder_id = dbsa.insertCollection(c);
		assertEquals("should have 1 coll",
				dbsa.collArray.size(), 1);
		c.setTitle("foo");
		
		dbsa.updateCollection(c);
		assertEquals("should have 1 coll ",
				dbsa.collArray.size(), 1);
		assertEquals("should have same id  ",
				dbsa.collArray.get(0)._id,lastFolder_id);
		assertEquals("should have new title",
				dbsa.collArray.get(0).getTitle(),"foo");
		
	}

	@Test
	public void testFetchNoteByDriveId() throws Exception {
		this.testInsertNote();		
		assertEquals("note id should match",
				dbsa.fetchNoteByDriveId("nid1").getId(), "nid1");
	}

	@Test
	public void testNewNoteFromCursor() throws Exception {
		// The cursor has a row only because a freshly inserted note counts as changed
		// (testFetchChangedNotes expects dirtymeta 1). MyCursor starts at position 0, so
		// newNoteFromCursor reads that row with no move.
		AndroidNote n = new CleverNote();
		n.setId("nid2");
		lastNote_id = dbsa.insertNote(n);
		
		assertEquals("should have 1 note",
				dbsa.noteArray.size(), 1);
		MockDbStorageAdapter.MyCursor cur = dbsa.fetchChangedNotes();

		assertEquals("should have correct nid note",
				dbsa.newNoteFromCursor(cur).getId(), "nid2");		
	}

	/**
	 * This overload removes by drive id and does not read its boolean, so it ends on the same path
	 * as testDeleteNote2.
	 */
	@Test
	public void testDeleteNote1() throws Exception {
		this.testInsertNote();
		assertEquals("should have 1 notes ",
				dbsa.noteArray.size(), 1);
		AndroidNote nn = dbsa.fetchNoteByDriveId("nid1");
		dbsa.deleteNote(nn,false);
		assertEquals("should have no notes ",1-1,
				dbsa.noteArray.size());	
	}
	@Test
	public void testDeleteNote2() throws Exception {
		this.testInsertNote();
		assertEquals("should have 1 notes ",
				dbsa.noteArray.size(), 1);
		AndroidNote nn = dbsa.fetchNoteByDriveId("nid1");
		dbsa.deleteNote(nn.getId());
		assertEquals("should have no notes ",1-1,
				dbsa.noteArray.size());	
	}
	/**
	 * Logical deletion only marks the note; it stays in noteArray, which is why it can still be
	 * fetched and checked.
	 */
	@Test
	public void testDeleteNoteLogical() throws Exception {
		this.testInsertNote();
		
		assertEquals("should have 1 notes ",
				dbsa.noteArray.size(), 1);
		AndroidNote nn = dbsa.fetchNoteByDriveId("nid1");
		dbsa.deleteNoteLogical(nn);
		long deleted = -4L;
		assertEquals("note should be marked deleted ",deleted,
				nn.getDirtymeta());
		assertEquals("note should be marked deleted 2 ",deleted,
				nn.getDirtymeta());	
	}
	@Test
	public void testDeleteCollectionLogical() throws Exception {
		this.testInsertCollection();
		assertEquals("should have 1 coll ",
				dbsa.collArray.size(), 1);
		
		Collection coll = dbsa.collArray.get(0);
		dbsa.deleteCollectionLogical(coll);
		assertEquals("coll should be marked deleted ",-4L,
				coll.getDirtymeta());
	}
	/**
	 * updateNote deletes and re-inserts the same object. Because its _id is already nonzero,
	 * insertNote keeps it, and the same-id assertion depends on that.
	 */
	@Test
	public void testUpdateNote() throws Exception {
		AndroidNote n = new CleverNote();
		n.setId("nid1");
		
		lastNote_id = dbsa.insertNote(n);
		
		assertEquals("should have 1 note",
				dbsa.noteArray.size(), 1);
		n.setTitle("foo");
		
		dbsa.updateNote(n);
		assertEquals("should have 1 note ",
				dbsa.noteArray.size(), 1);
		assertEquals("should have same id  ",
				dbsa.noteArray.get(0).get_id(),lastNote_id);
		assertEquals("should have new title",
				dbsa.noteArray.get(0).getTitle(),"foo");
	}

	/**
	 * Expects a new note to carry dirtymeta 1, which puts it in fetchChangedNotes.
	 */
	@Test
	public void testFetchChangedNotes() throws Exception {
		this.testInsertNote();			
		assertEquals("should have be changed ",
				dbsa.noteArray.get(0).getDirtymeta(), 1);
		assertEquals("cursor len should be 1",
				dbsa.fetchChangedNotes().getCount(), 1);
	}

	@Test
	public void testInsertNote() throws Exception {
		AndroidNote n = new CleverNote();
		n.setId("nid1");
		
		lastNote_id = dbsa.insertNote(n);
		
		assertEquals("should have 1 note",
				dbsa.noteArray.size(), 1);	
	}

	/**
	 * The adapter stores the inserted object itself, so setting dirtymeta to 0 on c is enough to
	 * drop it from the next fetchChangedCollections.
	 */
	@Test
	public void testFetchChangedCollections() throws Exception {
		Collection c = new Collection();
		c.setId("fid1");
		lastFolder_id = dbsa.insertCollection(c);
		assertEquals("should have be changed ",
				dbsa.collArray.get(0).getDirtymeta(), 1);
		assertEquals("cursor len should be 1",
				dbsa.fetchChangedCollections().getCount(), 1);
		c.setDirtymeta(0);
		assertEquals("cursor len should be 1",
				dbsa.fetchChangedCollections().getCount(), 0);
	}

	@Test
	public void testClearDownNewlyUploadedFlags() throws Exception {
		//not sure there is anything to test here
	}

	@Test
	public void testCreateExternalFile() throws Exception {
		//not sure there is anything to test here
	}

	@Test
	public void testDeleteExternalFile() throws Exception {
		//not sure there is anything to test here
	}

	/**
	 * Marking the collection does not cascade to its notes, so the note is marked on its own
	 * before databaseDeleteAllLogicals is expected to empty both lists.
	 */
	@Test
	public void testDatabaseDeleteLogicals() {
		//insert collection
		Collection c = new Collection();
		c.setId("fid1");
		lastFolder_id = dbsa.insertCollection(c);
		assertEquals("should have 1 coll",
				dbsa.collArray.size(), 1);
		
		//add 1 note with fid set		
		AndroidNote n = new CleverNote();
		n.setFid(lastFolder_id);
		n.setId("nid1");
		lastNote_id = dbsa.insertNote(n);
		assertEquals("should have 1 note",
				dbsa.noteArray.size(), 1);
		
		//delete logical coll
		dbsa.deleteCollectionLogical(c);
		//delete logical note
		dbsa.deleteNoteLogical(n);

		long deleted = -4L;
		assertEquals("coll should be marked deleted",deleted,
				dbsa.fetchCollectionById(lastFolder_id).getDirtymeta());			
		assertEquals("note should be marked deleted",deleted,
				dbsa.fetchNoteByDriveId("nid1").getDirtymeta());
		
		dbsa.databaseDeleteAllLogicals();
		assertEquals("should be no collections ",0,
				dbsa.collArray.size());
		assertEquals("should be no notes ",0,
				dbsa.noteArray.size());
	}
}
