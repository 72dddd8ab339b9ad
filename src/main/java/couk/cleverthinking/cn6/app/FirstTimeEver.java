/*
 * Seeds a fresh install: stores the first-run time, flags the session, makes sure an Unfiled
 * collection exists and inserts four built-in peek notes into it. makeSystemNote builds and
 * inserts one such note and can also be called on its own.
 */
package couk.cleverthinking.cn6.app;

import couk.cleverthinking.cn6.R;
import couk.cleverthinking.cndb.CleverNote;
import couk.cleverthinking.cndb.Collection;
import couk.cleverthinking.cndb.DbStorageAdapter;
import couk.cleverthinking.mylog.MyLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FirstTimeEver {
	/**
	 * Set true by doFirstTime and never cleared here, so it stays true for the rest of the
	 * process.
	 */
	public static boolean firstTimeThisSession;
	
	public void doFirstTime() {
		
		Statics.getPrefs().edit().putLong("firstrunms", System.currentTimeMillis()).commit();
		firstTimeThisSession = true;
		
		// make Unfiled Notes collection
		Collection unfiled = MyApp.globals.dbs.fetchCollectionByTitle(MyApp.getContext().getString(R.string.unfiled), false, false);
		// A collection with the localized Unfiled title is reused if present; otherwise one is
		// created with the fixed id "unfilednotes" and a colour derived from its title.
		if (unfiled == null) {
			unfiled = new Collection();
			unfiled.setTitle(MyApp.getContext().getString(R.string.unfiled));
			unfiled.setColor(DbStorageAdapter.generateColourFromString(unfiled.getTitle()));
			unfiled.setId("unfilednotes");
			MyApp.globals.dbs.insertCollection(unfiled);
		}
		
		// make default quicknotes
		makeSystemNote(unfiled, R.string.qn2_title, R.string.qn2_content, "2014-01-01 01:01:50");
		makeSystemNote(unfiled, R.string.qn1_title, R.string.qn1_content, "2014-01-01 01:01:59");
		makeSystemNote(unfiled, R.string.qn3_title, R.string.qn3_content, "2014-01-01 01:01:40");
		makeSystemNote(unfiled, R.string.qn4_title, R.string.qn4_content, "2014-01-01 01:01:35");
		
	}

	/**
	 * Null folder falls back to the Unfiled collection, returning -1 if that is absent; a null
	 * writedate means now.
	 */
	public static long makeSystemNote(Collection folder, int title, int content, String writedate) {
		if (folder == null) {
			folder = MyApp.globals.dbs.fetchCollectionByTitle(MyApp.getContext().getString(R.string.unfiled), false, false);
			if (folder == null) {
				MyLog.w("couldn't find Unfiled Notes to make system peek");
				return -1;
			}
		}
		
		if (writedate == null) {
			writedate = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss").format(new Date());
		}
		
		CleverNote n = new CleverNote();
		n.setTitle(MyApp.getContext().getString(title));
		n.setContent(MyApp.getContext().getString(content));
		n.setPeek(true);
		n.setFid(folder.get_id());
		n.addTag("cnandroid");
		n.setWriteDate(writedate);
		n.setReadDate(writedate);
		return MyApp.globals.dbs.insertNote(n);
	}

}
