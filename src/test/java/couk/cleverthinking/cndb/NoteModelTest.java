/*
 * Robolectric tests of the note storage layer, run through the app's shared DbStorageAdapter and
 * its content providers on a database that already holds the first-run data. The tests cover the
 * seeded notes, inserting a tagged note and finding it by text and by tag search, the packed
 * description and Java serialization of notes, single-row provider URIs and the "DELETED"
 * sort-order switch, writing a file from a split stream, and title parsing.
 */
package couk.cleverthinking.cndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import couk.cleverthinking.cn6.R;
import couk.cleverthinking.cn6.app.MyApp;
import couk.cleverthinking.cnw.common.Metadata;
import couk.cleverthinking.cnw.common.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The note model: first-run quick notes, tags and search, packed description. */
@RunWith(RobolectricTestRunner.class)
public class NoteModelTest {

    /**
     * The app-wide adapter from MyApp.globals, so the tests see the same database as the
     * providers.
     */
    DbStorageAdapter dbs;
    ContentResolver cr;

    /**
     * Only looks up the adapter and the resolver; the seeded notes the tests count are already in
     * the database.
     */
    @Before
    public void firstRun() {
        dbs = MyApp.globals.dbs;
        cr = MyApp.getContext().getContentResolver();
    }

    private String s(int id) {
        return MyApp.getContext().getString(id);
    }

    @Test
    public void firstRunQuickNotesShowInQuickNotesList() {
        long unfiled = dbs.fetchCollectionByTitle(s(R.string.unfiled), false, false).get_id();
        Cursor c = cr.query(NotesProvider.CONTENT_URI, null, "dirtymedia = -2", null, null);
        // Four seeded notes match the quick-note selection.
        assertEquals(4, c.getCount());
        HashSet<String> seen = new HashSet<>();
        while (c.moveToNext()) {
            // Column 0 of the provider cursor is used as the note id.
            AndroidNote n = dbs.fetchNoteById(c.getLong(0));
            // Title and content are joined into one key, so the final set comparison checks both
            // fields and ignores row order.
            seen.add(n.getTitle() + "|" + n.getContent());
            assertEquals(unfiled, n.getFid());
            assertTrue(n.isPeek());
            assertEquals(Arrays.asList("cnandroid"), n.getTags());
            assertEquals(1, n.getDirtymeta());
            assertTrue(n instanceof CleverNote);
        }
        assertEquals(new HashSet<>(Arrays.asList(
                s(R.string.qn1_title) + "|" + s(R.string.qn1_content),
                s(R.string.qn2_title) + "|" + s(R.string.qn2_content),
                s(R.string.qn3_title) + "|" + s(R.string.qn3_content),
                s(R.string.qn4_title) + "|" + s(R.string.qn4_content))), seen);
    }

    @Test
    public void taggedNoteSurvivesDbAndIsFoundBySearch() {
        CleverNote n = new CleverNote();
        n.setTitle("Pie");
        n.setContent("Bake for twenty minutes");
        n.setFid(dbs.fetchCollectionByTitle(s(R.string.unfiled), false, false).get_id());
        // Tags are given as a comma list and come back in the same order.
        n.setTagsSI("main,fishcake", false);
        long id = dbs.insertNote(n);

        AndroidNote back = dbs.fetchNoteById(id);
        assertEquals(Arrays.asList("main", "fishcake"), back.getTags());
        assertFalse(back.isPeek());
        // nothing pending on a loaded note: an update without changes writes nothing
        assertEquals(0, back.getCv().size());

        long fid = dbs.search("twenty");
        // A search that finds something returns a virtual folder id at or below
        // SEARCH_FID_BOUNDARY.
        assertTrue(fid <= DbStorageAdapter.SEARCH_FID_BOUNDARY);
        Cursor v = cr.query(VirtualCollectionsProvider.CONTENT_URI, new String[]{"_id", "title"}, null, null, "_id desc");
        // Sorted by descending id, the search folder is the last of the four rows, since it has
        // the lowest id; its title is the search term.
        assertEquals(4, v.getCount());
        assertTrue(v.moveToLast());
        assertEquals(fid, v.getLong(0));
        assertEquals("twenty", v.getString(1));
        Cursor hits = dbs.fetchNotesForCollection(fid);
        // The virtual folder holds exactly the one matching note, with its id in column 0.
        assertEquals(1, hits.getCount());
        assertEquals(id, hits.getLong(0));

        // Removes the first search folder before the tag search creates another.
        dbs.deleteVirtualSearchFolders();
        // A leading '#' searches tags, so the note is found through its "fishcake" tag.
        fid = dbs.search("#fishcake");
        hits = dbs.fetchNotesForCollection(fid);
        assertEquals(1, hits.getCount());
        assertEquals(id, hits.getLong(0));
        // tags match only whole
        assertEquals(0, dbs.search("fish"));
    }

    @Test
    public void packedDescriptionRoundTrips() throws Exception {
        AndroidNote peek = DbStorageAdapter.makeNewNote(true);
        peek.setContent("buy milk");
        peek.setTagsSI("home,shop", false);
        peek.setUrlsFromString("http://example.com/a");
        // For a quick note, the packed description carries the content, tags and URLs, as the
        // round trip below shows.
        String desc = peek.getPackedDescription();

        AndroidNote back = DbStorageAdapter.makeNewNote(true);
        back.injectPackedDescription(desc);
        assertEquals("buy milk", back.getContent());
        assertEquals(Arrays.asList("home", "shop"), back.getTags());
        assertEquals(Arrays.asList("http://example.com/a"), back.getUrls());

        // a full note's content is its Drive file, not part of the description
        AndroidNote full = DbStorageAdapter.makeNewNote(false);
        full.setContent("<p>page</p>");
        full.addTag("work");
        AndroidNote fullBack = DbStorageAdapter.makeNewNote(false);
        fullBack.setContent("<p>kept</p>");
        // Injecting a full note's description changes its tags but leaves its content alone.
        fullBack.injectPackedDescription(full.getPackedDescription());
        assertEquals("<p>kept</p>", fullBack.getContent());
        assertEquals(Arrays.asList("work"), fullBack.getTags());

        // serialized (as OpenNotesActivity hands notes on) it still records changes
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        new ObjectOutputStream(bos).writeObject(back);
        // A Java serialization round trip of the restored note.
        AndroidNote copy = (AndroidNote) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
        assertEquals("buy milk", copy.getContent());
        assertNull(copy.getCv().get(DbSchema.N_TITLE));
        copy.setTitle("t");
        // After deserialization, setTitle is still recorded in the change set.
        assertEquals("t", copy.getCv().get(DbSchema.N_TITLE));
        // writeObject throws NotSerializableException if Metadata or anything it holds cannot be
        // serialized, which fails the test.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(new Metadata(peek, desc));
    }

    /** A row by its URI, the deleted marker as sort order, and a file from a stream that comes in parts. */
    @Test
    public void providersAnswerOneRowAndFilesAreWrittenWhole() throws Exception {
        Collection unfiled = dbs.fetchCollectionByTitle(s(R.string.unfiled), false, false);
        // A URI with the id appended addresses a single row; the "title desc" sort does not change
        // the count.
        Uri folder = ContentUris.withAppendedId(CollectionsProvider.CONTENT_URI, unfiled.get_id());
        assertEquals(1, cr.query(folder, null, null, null, "title desc").getCount());
        dbs.deleteCollectionLogical(unfiled);
        assertEquals(0, cr.query(folder, null, null, null, null).getCount());
        // Passing "DELETED" as the sort order brings back the logically deleted row that the
        // default query hides.
        assertEquals(1, cr.query(folder, null, null, null, "DELETED").getCount());

        Cursor quick = cr.query(NotesProvider.CONTENT_URI, null, "dirtymedia = -2", null, null);
        // The moveToFirst result is not checked; the test relies on the seeded quick notes being
        // present.
        quick.moveToFirst();
        Uri note = ContentUris.withAppendedId(NotesProvider.CONTENT_URI, quick.getLong(0));
        assertEquals(1, cr.query(note, null, null, null, null).getCount());
        dbs.deleteNoteLogical(dbs.fetchNoteById(quick.getLong(0)));
        assertEquals(0, cr.query(note, null, null, null, null).getCount());
        // With "DELETED" all four quick notes are counted, including the one just deleted.
        assertEquals(4, cr.query(NotesProvider.CONTENT_URI, null, "dirtymedia = -2", null, "DELETED").getCount());

        File pic = dbs.createExternalFile("pic.jpg", new SequenceInputStream(
                new ByteArrayInputStream(new byte[] {1, 2}), new ByteArrayInputStream(new byte[] {3})));
        assertEquals(3, pic.length());
    }

    @Test
    public void titleKeepsWebAddressAfterFolder() {
        Tools.Title t = new Tools().parseTitle("Work//Read http://example.com/a #ref");
        assertEquals("Work", t.folder);
        assertEquals("Read http://example.com/a #ref", t.title);
        assertEquals(Arrays.asList("ref"), t.tags);
    }
}
