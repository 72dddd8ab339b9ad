/*
 * Robolectric tests that drive DriveSync against an in-memory MockDbStorageAdapter and check the
 * folder and note rows it leaves in collArray and noteArray. Several tests first call
 * testNewFolderNewNote as a fixture and then newDs() to swap in a new DriveSync over the same
 * stored rows. Changes and files built with DriveBuilder cover new items, deletions, trash flags
 * and the final purge of logically deleted rows.
 */
package couk.cleverthinking.tests;

import com.google.api.services.drive.model.Change;

import couk.cleverthinking.cndb.AndroidNote;
import couk.cleverthinking.cndb.CleverNote;
import couk.cleverthinking.cndb.Collection;
import couk.cleverthinking.cndb.MockDbStorageAdapter;
import couk.cleverthinking.cndrive.DriveSync;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies working Android classes on the JVM, so Android framework calls made during
 * a test can run here.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest {
	
	MockDbStorageAdapter dbsa ;
	DriveSync ds ;
	long lastNote_id ;
	long lastFolder_id ;
	
	/**
	 * JUnit runs this before each test, giving each one a fresh MockDbStorageAdapter so no rows
	 * carry over between tests.
	 */
	@Before
	public void setUp() throws Exception {
		dbsa = new MockDbStorageAdapter() ;
	}


	/**
	 * Passes "test-cnfid", which matches the parent DriveBuilder.buildFile always adds, along with
	 * 100 and the setting junit=true; dbsa is reused, so calling this again keeps all stored rows.
	 */
	private void newDs() {	
		HashMap<String, String> extraSettings = new HashMap<String,String>() ;
		extraSettings.put("junit","true") ;
		ds = new DriveSync(null,"test-cnfid",100,extraSettings, dbsa ) ;
	}

	/**
	 * The folder change ch1 is applied before the note change ch2, whose parent is fid1; the last
	 * assertion expects the note's fid to hold the folder's local _id, not its Drive id "fid1".
	 */
	@Test
	public void testNewFolderNewNote() throws Exception {

		newDs() ;	
	
		Change ch1 = DriveBuilder.buildChange(
				122,
				null,
				false,
				DriveBuilder.buildFile(
						null,
						"fid1",
						"ft1",
						"peekc",
						"application/vnd.google-apps.folder",
						0,
						false
				)
		);

		Change ch2 = DriveBuilder.buildChange(
				123,
				null,
				false,
				DriveBuilder.buildFile(
						"fid1",
						"nid1",
						"t1",
						"peekc",
						"text/plain",
						0,
						false
						)
				);

		ds.doOneChangeItem(ch1) ;	
		ds.doOneChangeItem(ch2) ;	

		assertEquals( "new folder should be fid1",dbsa.collArray.get(0).getId(),"fid1" ) ;		
		assertEquals( "new note should be nid1",dbsa.noteArray.get(0).getId(),  "nid1" ) ;
		assertEquals( "note should have correct parent",dbsa.noteArray.get(0).getFid(),dbsa.collArray.get(0).get_id() ) ;
		
	}


	/**
	 * Starts from testNewFolderNewNote's folder and note nid1, then adds nid2 and nid3 through
	 * syncOneItem, which takes a File directly instead of a Change.
	 */
	@Test
	public void testDeleteNote() throws Exception {

		testNewFolderNewNote() ;
		
		ds.syncOneItem(
				DriveBuilder.buildFile(
						"fid1",
						"nid2",
						"t2",
						"peekc",
						"text/plain",
						0,
						false
						)
				);

		assertEquals( "should be 2 notes",2,dbsa.noteArray.size() ) ;
		
		ds.syncOneItem(
				DriveBuilder.buildFile(
						"fid1",
						"nid3",
						"t3",
						"peekc",
						"text/plain",
						0,
						false
						)
				);

		assertEquals( "should be 3 notes",3,dbsa.noteArray.size() ) ;
		
		// A deletion change carries no File, so DriveBuilder takes the id nid1 from the fileId
		// argument.
		Change ch3 = DriveBuilder.buildChange(
				122,
				"nid1",
				true,
				null);

		ds.doOneChangeItem(ch3) ;	
		
		// The row count stays at 3 because the deleted note is kept; only its dirtymeta changes,
		// to -4 for noteArray.get(0), which is nid1.
		assertEquals( "should be 3 notes still",3,dbsa.noteArray.size() ) ;
		assertEquals( "note marked deleted",-4,dbsa.noteArray.get(0).getDirtymeta() ) ;
		
	}
	
	@Test
	public void testTrashedNote() throws Exception {

		testNewFolderNewNote() ;
		
		ds.syncOneItem(
				DriveBuilder.buildFile(
						"fid1",
						"nid2",
						"t2",
						"peekc",
						"text/plain",
						0,
						false
						)
				);

		assertEquals( "should be 2 notes",2,dbsa.noteArray.size() ) ;
		
		ds.syncOneItem(
				DriveBuilder.buildFile(
						"fid1",
						"nid3",
						"t3",
						"peekc",
						"text/plain",
						0,
						false
						)
				);

		assertEquals( "should be 3 notes",3,dbsa.noteArray.size() ) ;
		
		// A new DriveSync over the same dbsa, so the trashed change is matched against rows this
		// instance did not create itself.
		newDs() ;	

		// This is not a deletion: deleted is false and the File's trashed label is true, yet the
		// test expects nid3, at index 2, to get the same -4 as a deleted note.
		Change ch3 = DriveBuilder.buildChange(
				122,
				null,
				false,
				DriveBuilder.buildFile(
						"fid1",
						"nid3",
						"t3",
						"peekc",
						"text/plain",
						0,
						true
						)
				);

		
		ds.doOneChangeItem(ch3) ;	
		
		assertEquals( "should be 3 notes still",3,dbsa.noteArray.size() ) ;
		assertEquals( "note marked deleted",-4,dbsa.noteArray.get(2).getDirtymeta() ) ;
		assertEquals( "note marked deleted2",-4,dbsa.noteArray.get(2).getDirtymeta() ) ;
		
	}
	

	
	@Test
	public void testDeleteFolder() throws Exception {

		testNewFolderNewNote() ;
		
		ds.syncOneItem(
				DriveBuilder.buildFile(
						"fid1",
						"nid2",
						"t2",
						"peekc",
						"text/plain",
						0,
						false
						)
				);

		assertEquals( "should be 2 notes",2,dbsa.noteArray.size() ) ;
		
		ds.syncOneItem(
				DriveBuilder.buildFile(
						"fid1",
						"nid3",
						"t3",
						"peekc",
						"text/plain",
						0,
						false
						)
				);

		assertEquals( "should be 3 notes",3,dbsa.noteArray.size() ) ;
		
		// With a fresh DriveSync, folder fid1 is deleted before its three notes; after all four
		// changes, every row stays in place and carries -4.
		newDs() ;	

		Change ch4 = DriveBuilder.buildChange(
				122,
				"fid1",
				true,
				null);

		Change ch1 = DriveBuilder.buildChange(
				123,
				"nid1",
				true,
				null);
		
		Change ch2 = DriveBuilder.buildChange(
				124,
				"nid2",
				true,
				null);
		
		Change ch3 = DriveBuilder.buildChange(
				125,
				"nid3",
				true,
				null);
		
		ds.doOneChangeItem(ch4) ;	
		ds.doOneChangeItem(ch1) ;	
		ds.doOneChangeItem(ch2) ;	
		ds.doOneChangeItem(ch3) ;	

		assertEquals( "should be 1 folders marked as deleted",1,dbsa.collArray.size() ) ;
		assertEquals( "should be 1 folders marked as deleted",-4,dbsa.collArray.get(0).getDirtymeta() ) ;
		
		assertEquals( "should be 3 notes still",3,dbsa.noteArray.size() ) ;
		assertEquals( "should be marked as deleted",-4,dbsa.noteArray.get(0).getDirtymeta() ) ;
		assertEquals( "should be marked as deleted",-4,dbsa.noteArray.get(1).getDirtymeta() ) ;
		assertEquals( "should be marked as deleted",-4,dbsa.noteArray.get(2).getDirtymeta() ) ;

		
	}
	
	
	@Test
	public void testTrashedFolder() throws Exception {

		testNewFolderNewNote() ;	
		newDs() ;	
	
		// Both ids already exist from the fixture, and these changes only set trashed and give new
		// titles; the assertions expect no new rows, just -4 on the folder and on the note.
		Change ch1 = DriveBuilder.buildChange(
				131,
				null,
				false,
				DriveBuilder.buildFile(
						null,
						"fid1",
						"f",
						"peekc",
						"application/vnd.google-apps.folder",
						0,
						true
				)
		);

		Change ch2 = DriveBuilder.buildChange(
				132,
				null,
				false,
				DriveBuilder.buildFile(
						"fid1",
						"nid1",
						"ntt",
						"peekc",
						"text/plain",
						0,
						true
						)
				);

		ds.doOneChangeItem(ch1) ;	
		ds.doOneChangeItem(ch2) ;	

		assertEquals( "should be 1 folders swtill",1,dbsa.collArray.size() ) ;
		assertEquals( "should be 1 folders marked as deleted",-4,dbsa.collArray.get(0).getDirtymeta() ) ;
		
		assertEquals( "should be 1 notes still",1,dbsa.noteArray.size() ) ;
		assertEquals( "should be marked as deleted",-4,dbsa.noteArray.get(0).getDirtymeta() ) ;
		
	}
	
	/**
	 * Uses dbsa directly: a collection, and a note whose fid is the collection's returned local
	 * id, are inserted and then logically deleted, which keeps both rows in the arrays.
	 */
	@Test
	public void testDatabaseDelete() throws Exception {

		newDs() ;
		
		Collection col = new Collection() ;
		col.setTitle("tt") ;
		col.setId("tt") ;
		long lastFolder_id = dbsa.insertCollection( col ) ;
		dbsa.deleteCollectionLogical(col);
		
		AndroidNote note = new CleverNote() ;
		note.setTitle("nnn") ;
		note.setFid(lastFolder_id) ;
		note.setId("nnnn") ;
		dbsa.insertNote(note) ;
		dbsa.deleteNoteLogical(note);

		
		assertEquals( "should be 1 collection",1,dbsa.collArray.size() ) ;
		assertEquals( "should be 1 notes",1,dbsa.noteArray.size() ) ;
		
		// doTidyUpLogicalDeletes is expected to return how many rows it purged, here 1 collection
		// plus 1 note, and to leave both arrays empty.
		long cnt = ds.doTidyUpLogicalDeletes() ;
		assertEquals( "count should be 2",2,cnt ) ;
	
		assertEquals( "should be 0 collection",0,dbsa.collArray.size() ) ;
		assertEquals( "should be 0 notes",0,dbsa.noteArray.size() ) ;
		
	}
	
	
	
}
