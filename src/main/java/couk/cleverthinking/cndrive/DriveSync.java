package couk.cleverthinking.cndrive;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.Change;
import com.google.api.services.drive.model.ChangeList;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import couk.cleverthinking.cn6.app.EventBusMessage;
import couk.cleverthinking.cn6.app.MyApp;
import couk.cleverthinking.cn6.app.Statics;
import couk.cleverthinking.cn6.gcm.Gcm;
import couk.cleverthinking.cndb.AndroidNote;
import couk.cleverthinking.cndb.CleverNote;
import couk.cleverthinking.cndb.Collection;
import couk.cleverthinking.cndb.DbStorageAdapter;
import couk.cleverthinking.cndb.DbStorageAdapterI;
import couk.cleverthinking.cndb.ImageNote;
import couk.cleverthinking.mylog.MyLog;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;


public class DriveSync {

	protected static final int IAC_REQUEST_AUTHORIZATION = 225;
	/** Attempts at one media download when each times out. */
	private static final int MAX_TRIES = 3;
	/**
	 * Time in milliseconds when the previous item started, used only to log how long each item
	 * took.
	 */
	private long lastItemStartMillis;

	private boolean junit = false;

	Drive service;
	private boolean doNothing = false;

	/**
	 * Holds the start change id with which the sync should start from.
	 */
	long startChangeId;
	/** The first change id that failed in this pass, or 0; no later id is stored, so it is retried. */
	long retryChangeId;

	GoogleAccountCredential credential;
	DbStorageAdapterI  dbs;
	SyncResults syncResults;
	public HashMap<String, String> syncSettings;
	String cnFolderId;
	
	/**
	 * 
	 * @param credential must already be set up with an account name to sync against . Can be null for JUnit testing
	 * @param cnFolderId This is the key Google Drive folderId into which the whole synced stuff goes.
	 *          VERY IMPORTANT !!!!
	 * @param startChangeId change id to start from, 0 for a first sync
	 * @param syncSettings ss* sync options; null gives the defaults
	 * @param dbs an instance of the DbStorageAdapterI class to enable db access through an interface
	 */
	public DriveSync(GoogleAccountCredential credential, String cnFolderId, long startChangeId, HashMap<String, String> syncSettings, DbStorageAdapterI dbs) {
		this.credential = credential;
		if (cnFolderId==null) {
			MyLog.e("[DS114] sync called with null cnFolderId");
			throw new IllegalStateException("DS114");
		}
		this.cnFolderId = cnFolderId;
		this.startChangeId = startChangeId;
		this.syncSettings = syncSettings;
		this.dbs = dbs;
		this.syncResults = new SyncResults();
		// Recognised keys are ssdonothing, ssdebug, junit, ssfs and ssnotify. A null map gives a
		// default map holding only ssdu.
		if (this.syncSettings==null) setDefaultSettings();
		else {
			if (this.syncSettings.containsKey("ssdonothing")) {
				// doNothing stops Drive inserts and updates and local inserts and updates, but
				// counts and log lines still increase, and Drive trashing and local deletes still
				// run.
				this.doNothing = true;
			}
			if (this.syncSettings.get("ssdebug")!=null) {
				MyLog.e( "run adb -s $E shell setprop log.tag.HttpTransport DEBUG");
				Logger.getLogger(HttpTransport.class.getName()).setLevel(Level.ALL);

			}
		}
		// With a null credential the service stays null, so only paths that never call Drive can
		// run.
		if (credential!=null) this.service = getDriveService(credential);
		if (syncSettings!=null && syncSettings.containsKey("junit")) junit=true;
	}
	
	
	public void setAsync(SyncResults results) {
		this.syncResults = results;
	}

	/** Build a Drive client service object.
	 *
	 * @param credential OAuth 2.0 credentials
	 * @return Drive client service object.
	 */
	private Drive getDriveService(GoogleAccountCredential credential) {
		return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
				.setRootUrl(Statics.getPrefs().getString("driveroot", Drive.DEFAULT_ROOT_URL)).build();
	}

	private void setDefaultSettings() {
		this.syncSettings = new HashMap<String, String>();
		syncSettings.put("ssdu", "true");
	}

	/**
	 * Runs doSync on a new thread and returns null at once; results are read later through
	 * getSyncResults. An auth request starts the account's intent with request code 225.
	 */
	public SyncResults doSyncA(final Activity mainActivity) {
		Thread t1 = new Thread(new Runnable() { 
			@Override
			public void run() {
				try {
					doSync();
				} catch (UserRecoverableAuthIOException urbex) {
					MyLog.e("[DS173] Got UserRecoverableAuthIOException  start auth");
					syncResults.log("Requesting authorisation");
					mainActivity.startActivityForResult( urbex.getIntent(), IAC_REQUEST_AUTHORIZATION);
				} catch (Exception ex) {
					MyLog.e("[DS177] Exception (at end?) of sync " + ex, ex );
				}
			}
		});
		t1.start();
		return null;
	}

	public SyncResults doSync() throws  UserRecoverableAuthIOException {
		try {
			sync();
			// Logically deleted rows are purged only when sync returns without an exception.
			doTidyUpLogicalDeletes();
		} catch ( UserRecoverableAuthIOException urbex) { // start auth requested
			throw urbex;
		} catch (IOException ioex) {
			syncResults.log("[DS207] Network failure "+ioex);
			MyLog.e("[DS207] IOException around sync ", ioex);
			try {
				EventBus.getDefault().post(new EventBusMessage(EventBusMessage.Cmds.SYNC_COMPLETE, "Unable to sync because of a network error (2). Check your connection and try again."));
				MyApp.globals.isSyncing = false;
				if (syncSettings.containsKey("ssnotify")) SyncNotifications.syncBad(credential.getContext(), "Unable to sync because of a network error (2). Check your connection and try again.");
				// A Toast needs a Looper on the calling thread, and doSync runs on a worker
				// thread. Looper.prepare throws if the thread already has one; the surrounding
				// catch absorbs that.
				Looper.prepare();
				Toast.makeText(credential.getContext(), "Unable to sync because of a network error (2). Check your connection and try again.",
						Toast.LENGTH_LONG).show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			syncResults.exception=ioex;
		} catch (Exception ex) {
			MyLog.e("[DS221] Exception around sync ", ex);
			try {
				String emsg="Unable to sync because of an error (3). Check with support@notes.example " + ex;
				EventBus.getDefault().post(new EventBusMessage(EventBusMessage.Cmds.SYNC_COMPLETE, emsg));
				MyApp.globals.isSyncing = false;
				if (syncSettings.containsKey("ssnotify")) SyncNotifications.syncBad(credential.getContext(), emsg);
				Looper.prepare();
				Toast.makeText(credential.getContext(), emsg,
						Toast.LENGTH_LONG).show();
			} catch (Exception ex1) {
				ex1.printStackTrace();
			}
			syncResults.exception = ex;
		}
		return syncResults;
	}



	/**
	 * Uploads local changes, then pulls the changes (or everything on a first sync) from Drive.
	 * @throws IOException on Drive access failure
	 */
	private  void sync() throws IOException {
		MyLog.i("[DS268] sync starting !!!! startCghangeId = "+startChangeId);

		EventBus.getDefault().post(new EventBusMessage(EventBusMessage.Cmds.SYNC_START));

		// stop running 2 or more concurrent syncs
		if (MyApp.globals.isSyncing) {
			MyLog.w("[DS277] sync already in progress. Ignoring");
			return;
		}
		MyApp.globals.isSyncing = true;

		// Runs before any upload in this pass.
		dbs.clearDownNewlyUploadedFlags();

		int accupdcount = 0;
		// Collections go before notes so that a newly inserted folder already has its Drive id
		// when a note inside it is inserted; with a null folder id, makeNewParentslist puts the
		// note directly under cnFolderId.
		accupdcount += doLocalUpdatedCollections();
		accupdcount += doLocalUpdatedNotes();

		doPause();


		if (syncSettings.containsKey("ssfs")) {
			dbs.truncateNote();
			dbs.truncateCollection();
			startChangeId=0;
		}

		// A start id of 0, or the ssfs setting that truncates both tables, causes a full first
		// sync instead of reading the change stream.
		if (startChangeId==0) doFirstSync();
		else doFetchDriveChanges(1);

		// send a message for the notes list to refresh

		MyLog.d( "sending eventbus bcast, so far updatecount = "+accupdcount);
		try {
			EventBus.getDefault().post(new EventBusMessage(EventBusMessage.Cmds.SYNC_INTERMEDIATE) );
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// upload anything dirtied meanwhile; other devices are only told if something was processed
		accupdcount += doLocalUpdatedNotes();
		if (accupdcount>0) Gcm.sendSyncBroadcast(0);
	}

	private void doPause() {
		try {Thread.sleep(5000);} catch (InterruptedException e) {}
	}

	/**
	 * Fetches all pages of changes made on Drive since startChangeId.
	 * @param countlimiter not used
	 * @throws IOException
	 */
	private void doFetchDriveChanges(int countlimiter) throws IOException {
		// Changes are fetched 200 per page.
		Drive.Changes.List request = service.changes().list().setMaxResults(200);
		request.setStartChangeId(startChangeId);
		MyLog.d( "[DS311] -- syncing from change ID "+startChangeId);
		long chid;
		do {
			ChangeList changes = request.execute();

			// chid ends as the largest change id reported by the last page; the do-while runs at
			// least once, so it is always set.
			chid = changes.getLargestChangeId();

			for (Change change : changes.getItems()) {
				doOneChangeItem(change);
			}
			request.setPageToken(changes.getNextPageToken());
		} while (request.getPageToken() != null &&
				request.getPageToken().length() > 0
				);

		MyLog.e("next change id to store = "+chid);
		syncResults.lastChangeId = retryChangeId > 0 ? retryChangeId - 1 : chid;

	}

	/**
	 * handle one item from the changelist. works out if its a folder or item by calling the other two syncOneX methods
	 * @param change
	 */
	public void doOneChangeItem(Change change) {
		com.google.api.services.drive.model.File xfile = change.getFile();
		// delete any local item that is listed as deleted or trashed in the change stream
		if (xfile==null || change.getDeleted() || xfile.getLabels().getTrashed()) {
			MyLog.i("[DS346] deleting deleting/trashed item for id "+change.getFileId());


			Collection folder = dbs.fetchCollectionByDriveId(change.getFileId());
			try {
				if (folder!=null) {
					// its a folder
					dbs.deleteCollectionLogicalCascade(folder, null);

				} else {	
					AndroidNote note = dbs.fetchNoteByDriveId(change.getFileId());
					dbs.deleteNoteLogical(note);
				}
			} catch (Exception ex) {
				MyLog.w("[DS367] Exception deleting item id=" + change.getFileId() + " " + ex + " . If an NPE, probably caused by deleting a note on Drive which never existed on Android.");
				// an id pointing to nothing locally should not cause a crash here
			}
			// The change id is stored even when the local delete failed, so that delete is not
			// retried.
			storeChangeId(change.getId());

		} else { // its not a deleted one, so add or update it
			MyLog.d( "m- "+xfile.getMimeType());
			try {
				if ("application/vnd.google-apps.folder".equalsIgnoreCase(xfile.getMimeType())) {
					MyLog.d( "f");
					syncOneFolder(xfile);
				} else {
					MyLog.d( "n");
					syncOneItem(xfile);
				}
			} catch  (Exception ex) { // catch any exceptions and treat as minor error to carry on

				syncResults.errorCount++;
				syncResults.log("[DS392] exception '"+ex+"' processing note "
						+ xfile.getTitle()
						+". This note was not downloaded");
				MyLog.e("[DS393] exception '"+ex+"' processing note "
						+ xfile.getTitle()
						+". Skipping to next note", ex);
				// print out stack trace
				MyLog.e("[DS394] exception '"+ex+"' processing note "
						+ xfile.getTitle()
						+". Skipping to next note");
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				MyLog.e("[D398] "+errors.toString());
				// don't store the change id, so this item is retried next time
				if (retryChangeId == 0) retryChangeId = change.getId();
				return;
			}
			storeChangeId(change.getId());		
		}
	}

	private void syncOneFolder( com.google.api.services.drive.model.File xfile) {
		Collection xcollection = dbs.fetchCollectionByDriveId(xfile.getId());
		if (xcollection==null) {
			// new folder from Drive
			xcollection = new Collection();
			xcollection.setTitle(xfile.getTitle());
			xcollection.setId(xfile.getId());
			xcollection.setColor(DbStorageAdapter.generateColourFromString(xfile.getTitle()));


			xcollection.setDirtymeta(0);
			if (!doNothing)  dbs.insertCollection(xcollection);
			syncResults.downNewFolderCount++;
			syncResults.log("New folder from Drive, " + xfile.getTitle());
		} else {
			// update title
			xcollection.setTitle(xfile.getTitle());
			xcollection.setDirtymeta(0);

			if (!doNothing) dbs.updateCollection(xcollection);
			syncResults.downUpdateCount++;
			syncResults.log("Updated folder from Drive, " + xfile.getTitle());					
		}
	}

	/**
	 * Downloads the media of a Drive file into the note, unless the etags show it is already there.
	 * Retries on socket timeouts, up to MAX_TRIES attempts.
	 * @param xfile xfile hot from drive
	 * @param cnote Android note with etag of version downloaded
	 * @throws IOException on download failure
	 */
	public void downloadMediaIfEtagMismatch(File xfile,
			AndroidNote cnote)
					throws IOException {
		// Download is skipped only when both etags are present, Drive's is non-empty, and they are
		// equal.
		if (
				xfile.getEtag() != null && cnote.getEtag() != null // etags can be missing
				&& xfile.getEtag().length() > 0 && xfile.getEtag().equals( cnote.getEtag()) ) {
			MyLog.d( "[DS382] media download suppressed coz etags match");
			return; // don't need to dl
		}

		// Only SocketTimeoutException is retried, at once and up to MAX_TRIES attempts in all; the
		// last one, and any other IOException, propagates. The etag is copied only after a
		// successful download, so a failed attempt leaves the old etag and the next sync downloads
		// again.
		for (int tries = 1; ; tries++) { // retry on socket timeout, up to MAX_TRIES attempts
			try { 
				if ( cnote.getClassName().equalsIgnoreCase("CleverNote")) {
					cnote.setContent( convertStreamToString( downloadFile(service, xfile) ) );
				}
				if ( cnote.getClassName().equalsIgnoreCase("ImageNote")) {
					// Image content is stored as an external file named after the note id, for
					// example id "abc" gives "abc.jpg"; only the file name is kept in src.
					cnote.setSrc(dbs.createExternalFile( cnote.getId()+".jpg", new ByteArrayInputStream( convertStreamToBytes( downloadFile(service, xfile) ) )).getName());
				}
				cnote.setEtag( xfile.getEtag());
				break;
			} catch (SocketTimeoutException stex) {
				syncResults.timeouts++;
				MyLog.w("[DS403] socket timeout");
				if (tries >= MAX_TRIES) throw stex;
			}
		}
	}


	/**
	 * Creates or updates the local note for one Drive file.
	 * @param xfile a {@link File} document object
	 * @throws IOException has to because we are doing a get.
	 */
	public void syncOneItem(File xfile) throws IOException {
		long nowtime = System.currentTimeMillis();
		MyLog.d((nowtime-lastItemStartMillis)
				+ " [DS477] "+ syncResults.downNewNoteCount
				+ " DriveNote "+(xfile.getTitle()) + "("+xfile.getFileSize()+")" + " / " + xfile.getId());
		// Files ending in .enex are never imported.
		if (xfile.getTitle().endsWith(".enex")) {
			syncResults.log("[DS589] ignoring enex file " + xfile.getTitle());
			MyLog.d("[DS589] ignoring enex file " + xfile.getTitle());
			return;
		}
		lastItemStartMillis = System.currentTimeMillis();
		// check for presence in db, create or update as approp
		AndroidNote cnote = dbs.fetchNoteByDriveId( xfile.getId());

		try {
			// sanity check
			if (xfile.getFileSize()!=null &&
					(xfile.getFileSize().longValue())==0
					&& xfile.getDescription()==null
					) {
				MyLog.e("[DS553] SUSPECT DRIVE ERROR. file title " + xfile.getTitle() + " is a peek with a null description");
			}
		} catch (Exception ex) { ex.printStackTrace(); }

		// update if present and has not been locally deleted
		if (cnote!=null && cnote.getDirtymeta()!=-4) {
			cnote.setTitle( xfile.getTitle() );
			cnote.setWriteDate(    DbStorageAdapter.getFormattedDate( new Date(xfile.getModifiedDate().getValue())));
			cnote.setReadDate(     DbStorageAdapter.getFormattedDate( new Date(xfile.getModifiedDate().getValue())));
			cnote.injectPackedDescription( xfile.getDescription());
			// Maps the Drive parent folder id to the local row id. If the folder has no local row
			// this throws, and doOneChangeItem counts the item as an error.
			cnote.setFid( dbs.fetchCollectionByDriveId( getParentFid( xfile)).get_id());

			// attempt to download any media as well
			if (
					!cnote.isPeek() 
					&&
					xfile.getFileSize()!=null 
					&& xfile.getFileSize()>0 
					&&
					cnote.getDirtymedia()!=-3
					&& !("junit".equalsIgnoreCase(xfile.getDownloadUrl()))
					) {
				downloadMediaIfEtagMismatch(  xfile,
						cnote);
				cnote.setDirtymedia(0);
			}

			cnote.setDirtymeta(0);
			if (!doNothing) dbs.updateNote( cnote);
			syncResults.downUpdateCount++;
			syncResults.log("Updated note from Drive, "+xfile.getTitle());
		} else { // otherwise insert it


			// A note deleted locally but still present on Drive is removed, and the Drive copy is
			// inserted in its place, so Drive wins.
			if (cnote!=null && cnote.getDirtymeta()==-4) dbs.deleteNote(cnote, true); // remove the locally deleted note before inserting the Drive one

			cnote = new CleverNote();	
			// CleverNote is tried first and ImageNote is the fallback. A mime type neither handles
			// is only logged, and the note is still inserted as an ImageNote.
			if (!cnote.canHandleDriveMime(xfile.getMimeType())) {
				cnote = new ImageNote();
				if (!cnote.canHandleDriveMime(xfile.getMimeType())) MyLog.e("[DS576] no AndroidNote object available to handle a mime type of "+ xfile.getMimeType());
				cnote.setGmime(xfile.getMimeType());
				cnote.setLmime(xfile.getMimeType());
			}
			cnote.setTitle( xfile.getTitle() );
			cnote.setWriteDate(  DbStorageAdapter.getFormattedDate(  new Date(xfile.getModifiedDate().getValue())));
			cnote.setReadDate(  DbStorageAdapter.getFormattedDate(  new Date(xfile.getModifiedDate().getValue())));
			cnote.setId( xfile.getId());
			try {
				cnote.setFid( dbs.fetchCollectionByDriveId( getParentFid( xfile)).get_id());
			} catch (Exception ex) { // this occurs if the parent folder of this note is not in the table already
				MyLog.w("[DS592] problem finding parent folder for note. Note discarded! " + " title="+xfile.getTitle()+" parentfid="+getParentFid( xfile));
				return;
			}

			// A missing or zero file size means there is nothing to download, and the note is
			// marked -2 instead of 0.
			if (xfile.getFileSize()!=null && xfile.getFileSize()>0) {
				if (!"junit".equalsIgnoreCase(xfile.getDownloadUrl())) downloadMediaIfEtagMismatch( xfile, cnote);
				cnote.setDirtymedia(0);
			} else cnote.setDirtymedia(-2);
			cnote.injectPackedDescription( xfile.getDescription());
			cnote.setGmime( xfile.getMimeType() );
			cnote.setLmime( xfile.getMimeType() );
			cnote.setDirtymeta(0); // force it again
			if (!doNothing) dbs.insertNote( cnote);
			syncResults.downNewNoteCount++;
			syncResults.log("New note from Drive, "+xfile.getTitle());
		}

	}


	/**
	 * 
	 * @param service
	 * @param xfile
	 * @return the content stream, or null if the file has no download url
	 * @throws IOException
	 */
	private InputStream downloadFile(Drive service, File xfile)
			throws IOException {
		if (xfile.getDownloadUrl() != null && xfile.getDownloadUrl().length() > 0) {

			return service.getRequestFactory()
					.buildGetRequest(new GenericUrl(xfile.getDownloadUrl())).execute().getContent();
		} else {
			// The file doesn't have any content stored on Drive.
			return null;
		}
	}

	private byte[] convertStreamToBytes(InputStream sis) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte data[] = new byte[1024*16];
		int chunk=0;
		while (   (chunk = sis.read(data, 0, data.length)) != -1) {
			bos.write(data, 0, chunk);
		}
		sis.close();
		bos.flush();
		return bos.toByteArray();
	}

	private String convertStreamToString(InputStream sis) throws IOException {
		Scanner scanner =null;
		String content = "";
		try {
			// The delimiter \A matches only the start of input, so next returns the whole stream;
			// an empty stream leaves the result as "".
			scanner = new Scanner(sis).useDelimiter("\\A");
			if (scanner.hasNext()) { 
				content = scanner.next();
			}
			if (scanner.ioException() != null) throw scanner.ioException();
		} catch (Exception e) { // a failed read or a missing stream is not an empty note
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		} finally {
			try {scanner.close();} catch (Exception e1) {}
		}
		return content;
	}


	/**
	 * Run through DB table of dirty folders and send uploads, inserts and deletes up the line.
	 * Stops at the first failing folder.
	 * @return number of dirty folders processed
	 */
	private int doLocalUpdatedCollections() { 

		int accupdcount = 0;
		// go thru db for all updated folders.
		Cursor drs = dbs.fetchChangedCollections();
		// The first failing folder ends the loop and returns the count so far; later dirty folders
		// wait for the next sync. Notes, by contrast, continue past failures.
		if (drs.moveToFirst()) {
			do {
				accupdcount++;
				try {
					Collection xcollection = DbStorageAdapter.newCollectionFromCursor( drs);
					MyLog.d( "[DS639] Processing dirty folder "+xcollection.getTitle());
					// The Drive id of this folder is looked up by title on every pass. If nothing
					// matches, the id stays null and the folder is inserted as a new one.
					if ("unfilednotes".equals(xcollection.getId())) doUnfiledNotes( xcollection);	

					if (xcollection.getDirtymeta()==-4) doDriveDeleteItem( xcollection.getId());
					else {

						File xfile;
						// Ids of length 0 or 1 count as having no Drive id, so the folder is
						// inserted.
						if (xcollection.getId()!=null && xcollection.getId().length()>1) { // has a drive id, need to update not insert

							xfile = new File();
							xfile.setTitle(   xcollection.getTitle());
							xfile.setDescription(   xcollection.getDescription());
							MyLog.d( "[DS672] Uploading updated folder "+xcollection.getTitle());
							if (!doNothing) xfile = service.files().update(xcollection.getId(), xfile).execute();
							syncResults.upUpdateCount ++;
							syncResults.log("Updated new folder "+xcollection.getTitle());

						} else { // insert it

							xfile = new File();
							xfile.setTitle(   xcollection.getTitle());
							xfile.setDescription(   xcollection.getDescription());
							xfile.setMimeType( "application/vnd.google-apps.folder" );
							xfile.setParents( makeNewParentslist( null) );
							MyLog.d( "[DS688] Uploading new folder "+xcollection.getTitle());
							// The new Drive id is written back to the local row below, which later
							// note uploads use as their parent.
							if (!doNothing) xcollection.setId( (service.files().insert(xfile).execute().getId() ) );

							syncResults.upNewFolderCount ++;
							syncResults.log("Uploaded new folder "+xcollection.getTitle());

						}
						xcollection.setDirtymeta(0);
						if (!doNothing) dbs.updateCollection( xcollection);
					}
				} catch (Exception ex) {
					syncResults.errorCount++;
					MyLog.e("[DS703] Exception "+ex+ " processing collection . Ignoring and proceeding to next.");
					ex.printStackTrace();
					try {drs.close();} catch (Exception e) {e.printStackTrace();}
					return accupdcount;
				}
			} while (drs.moveToNext());
		}
		try {drs.close();} catch (Exception e) {e.printStackTrace();}
		return accupdcount;
	}

	/**
	 * drive id for Unfiled notes can change. need to look it up on Drive before it is processed
	 * @throws IOException
	 */
	private void doUnfiledNotes(Collection xcollection) throws IOException {
		MyLog.d( "[DS726] checking for drive Unfiled notes");
		xcollection.setId(null);
		// escape the title for the Drive query
		String title = xcollection.getTitle();
		// Backslashes are escaped before quotes; the other order would double the backslash added
		// for the quote. Example: It's becomes It\'s.
		if (title != null) title = title.replace("\\", "\\\\").replace("'", "\\'");
		FileList filelist =  null;
		filelist = service.files().list().setQ("trashed = false " + "and mimeType='" + "application/vnd.google-apps.folder" + "' and title='" + title + "'" ).execute();
		if (filelist!=null && filelist.getItems()!=null && filelist.getItems().size()>0) { 
			MyLog.d( "[DS733] found drive Unfiled notes at "+filelist.getItems().get(0).getId());
			xcollection.setId( filelist.getItems().get(0).getId());
		}
	}




	/**
	 * Run through DB table of dirty notes and send uploads , inserts and deletes up the line
	 * @return number of dirty notes processed
	 */
	private int doLocalUpdatedNotes() {

		int accupdcount = 0;
		// go thru db for all updated notes.
		Cursor drs = dbs.fetchChangedNotes();
		if (drs.moveToFirst()) {
			do {
				accupdcount++;
				try {
					AndroidNote cnote =  dbs.newNoteFromCursor( drs);
					updateNote( cnote);
				} catch (Exception ex) {
					syncResults.errorCount++;
					MyLog.e("[DS751] Exception "+ex+ " processing note . Ignoring and proceeding to next.");
					ex.printStackTrace();
				}
			} while (drs.moveToNext());
		}
		try {drs.close();} catch (Exception e) {e.printStackTrace();}
		return accupdcount;
	}

	/**
	 * PUT a note, POST a note or delete a note if db has deleted flag. 
	 * @param cnote
	 * @throws IOException
	 */
	private void updateNote(	AndroidNote cnote)
			throws IOException {

		File xfile;
		MyLog.d( "[DS770] Processing dirty note "+cnote.getTitle());
		if (cnote.getDirtymeta()==-4) {
			doDriveDeleteItem( cnote.getId());
			return;
		} else  if (cnote.getId()!=null && cnote.getId().length()>1) {
			try {
				xfile = putNote(   cnote);	
			} catch (GoogleJsonResponseException ex) {
				MyLog.w("[DS784] bad drive response "+ex.getStatusCode());
				// A 404 on update turns it into an insert. Both upUpdateCount and upNewNoteCount
				// then increase for the same note.
				if (ex.getStatusCode() == 404) {
					MyLog.w("[DS788] converting an update to an insert. coz prob the drive file was deleted");
					cnote.setId(null);
					xfile = insertNote(   cnote);	
				} else {
					throw ex;
				}
			}
			syncResults.upUpdateCount++;
			syncResults.log("Updated new note "+cnote.getTitle());
		} else {	
			xfile = insertNote(   cnote);	
		}

		cnote.setDirtymeta(0);
		if (!doNothing) dbs.updateNote(cnote);
	}

	/**
	 * 
	 * @param driveid Drive id of the item to trash
	 * @throws IOException
	 */
	private void doDriveDeleteItem(String driveid) throws IOException  {
		MyLog.i("[DS836] trashing "+driveid);
		service.files().trash(driveid) .execute();
	}

	public File insertNote(AndroidNote cnote)
			throws IOException {
		File xfile = new File();
		xfile.setTitle(cnote.getTitle());
		xfile.setDescription(cnote.getPackedDescription());
		xfile.setMimeType( "text/html"); 
		if (cnote.isPeek()) xfile.setMimeType("text/plain");
		xfile.setParents( makeNewParentslist(  dbs.fetchCollectionById(cnote.getFid()).getId()) );
		MyLog.d( "[DS824] Uploading new note "+cnote.getTitle());

		try {
			if (!doNothing) {
				String newid=null;
				if (!cnote.isPeek() && cnote.getContent()!=null) {
					ByteArrayContent contentBody = new ByteArrayContent("text/html", cnote.getContent().getBytes());
					newid = service.files().insert(xfile, contentBody).execute().getId();
					cnote.setDirtymedia(-3);
				} else {
					newid = service.files().insert(xfile).execute().getId();
					cnote.setDirtymedia(-2);
				}

				cnote.setId(newid);
			}
			syncResults.upNewNoteCount++;
			syncResults.log("Uploaded new note "+cnote.getTitle());
		} catch (Exception exex) {
			MyLog.w("[DS854] upload failed with "+exex+" . No problem if unit testing");
			if (exex instanceof IOException) throw (IOException) exex; // leave the note dirty for the next sync
			return xfile;
		}

		// Returns null on success and the unsent metadata on failure. updateNote ignores the
		// return value.
		return null;
	}

	public File putNote(AndroidNote cnote) throws IOException {
		File xfile = new File();
		xfile.setTitle(cnote.getTitle());
		xfile.setDescription(cnote.getPackedDescription());
		xfile.setParents( makeNewParentslist(   dbs.fetchCollectionById(cnote.getFid()).getId()) );
		// to restore a trashed item
		File.Labels labels = new File.Labels();
		labels.setTrashed(false);
		xfile.setLabels(labels);
		if (cnote.isPeek()) xfile.setMimeType("text/plain");
		else xfile.setMimeType("text/html");

		File updatedFile = null;
		try {
			// Content is sent only when dirtymedia is 1; after that it is marked -3 so the
			// download phase skips it.
			if (cnote.getDirtymedia()==1) {	// upload the content too

				MyLog.d( "[DS885] Uploading updated note with media"+cnote.getTitle());
				if (!doNothing) {
					ByteArrayContent contentBody = new ByteArrayContent("text/html", cnote.getContent().getBytes());
					updatedFile = service.files().update(cnote.getId(), xfile, contentBody).execute();
				}
				cnote.setDirtymedia(-3);
			} else { // just update the metadata
				MyLog.d( "[DS893] Uploading updated note "+cnote.getTitle());
				if (!doNothing) updatedFile = service.files().update(cnote.getId(), xfile).execute();
			}
			return updatedFile;
		} catch (Exception exex) {
			MyLog.w("[DS899] upload failed with "+exex+" . No problem if unit testing");
			if (exex instanceof IOException) throw (IOException) exex; // updateNote turns a 404 into an insert
		}
		return xfile;
	}
	/**
	 * Always returns exactly one parent: the given folder, or cnFolderId when fid is null.
	 */
	private List<ParentReference> makeNewParentslist(String fid) {
		java.util.List<ParentReference> parents =  new ArrayList<ParentReference>();
		ParentReference reference = new ParentReference();
		if (fid!=null) {
			ParentReference pr = new ParentReference();
			pr.setId(fid);
			parents.add(pr);
		} else {
			reference.setId(cnFolderId);
			parents.add(reference);
		}
		return parents;
	}



	/**
	 * go through the parent references and return the first one that is not cnFolderId.
	 * @param xfile
	 * @return the parent folder id, or null if there is none
	 */
	private String getParentFid(File xfile) {
		String parentfid = null;
		for (ParentReference pref : xfile.getParents()) {
			if (!pref.getId().equals(cnFolderId)) {
				parentfid = pref.getId();
				break;
			}
		}
		if (parentfid==null) MyLog.e("[DS940] Note "+xfile.getTitle()+" has no parent Drive folder. This should never happen");
		return parentfid;
	}

	private boolean ZfileIsUnderClevernoteFolder(File n) {
		Iterator<ParentReference> it = n.getParents().iterator();
		while (it.hasNext()) {
			if (it.next().getId().equals(cnFolderId)) return true;
		}
		return false;
	}

	private void storeChangeId(long changeId) {		
		if (retryChangeId > 0) return; // an earlier item failed: the next sync starts from it
		try {
			// The stored value is the next id to ask for: after processing change 41, the key
			// "changeid" holds 42. It is written after each item, not once per pass.
			long ldc = changeId +1; // next sync starts after this change
			PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).edit()
			.putLong("changeid", ldc) 
			.commit();
		} catch (Exception ex) { // make robust against unit tests
			MyLog.w("[DS1052]  "+changeId+"   Exception saving lastChangeID. prob running under junit");
		}
	}

	/**
	 * First sync: records the latest change id, then creates local folders and notes matching those on Drive.
	 * @throws IOException 
	 */
	private void doFirstSync() throws IOException {
		// get the latest change id before fetching
		About about = service.about().get().execute();
		syncResults.lastChangeId = about.getLargestChangeId();

		// sync the folders first, then the items in them
		{Drive.Files.List frq;

		// only the folders under cnFolderId, not the root folder itself; the file query below
		// lists every non-trashed file the account can see.
		String sq = new String( "'"+cnFolderId+"' in parents and trashed = false and mimeType = 'application/vnd.google-apps.folder'"	 );
		MyLog.d("[DS1109] q="+sq);
		frq = service.files().list().setQ( sq);
		do {
			FileList fileList = frq.execute();
			for (File xfolder : fileList.getItems()) {
				syncOneFolder( xfolder);
			}
			frq.setPageToken(fileList.getNextPageToken());
		} while (frq.getPageToken() != null && frq.getPageToken().length() > 0);


		}
		{Drive.Files.List frq;
		String sq = new String( " trashed = false and mimeType != 'application/vnd.google-apps.folder'"
				);
		MyLog.d("[DS1121] q="+sq);
		frq = service.files().list().setQ(sq);
		do {
			FileList fileList = frq.execute();
			for (File xfile : fileList.getItems()) {
				syncOneItem( xfile);
			}
			frq.setPageToken(fileList.getNextPageToken());
		} while (frq.getPageToken() != null && frq.getPageToken().length() > 0);

		}
	}




	/**
	 * Dry run, simply get lists of items from Drive for diagnostics
	 * @return Drive items found.
	 * @throws IOException
	 */
	public SyncResults pingDrive() throws IOException {		
		// Lists at most 5 direct children of cnFolderId; their number is reported in
		// downNewNoteCount.
		FileList cfiles = service.files().list().setQ(  "'"+cnFolderId+"' in parents").setMaxResults(5).execute();		
		SyncResults sr = new SyncResults();
		sr.downNewNoteCount =cfiles.getItems().size();

		for  (File xfile : cfiles.getItems()) {
			MyLog.d( xfile.getTitle() +" : " +xfile.getId());
		}

		return sr;
	}

	public SyncResults getSyncResults() {
		return syncResults;
	}

	public void setSyncResults(SyncResults syncResults) {
		this.syncResults = syncResults;
	}


	public int doTidyUpLogicalDeletes() {
		return dbs.databaseDeleteAllLogicals();
	}


	/**
	 * Inner class, so it can only be created through a DriveSync instance. Log lines use a 12-hour
	 * clock, for example "03:04:05.678 -- Uploaded new note x".
	 */
	public class SyncResults {

		public ArrayList<String> log;
		{log = new ArrayList<String>();}
		public long lastChangeId;
		public int upNewNoteCount;
		public int downNewNoteCount;
		public int upNewFolderCount;
		public int downNewFolderCount;
		public int upUpdateCount;
		public int downUpdateCount;
		public int upDeleteCount;
		public int downDeleteCount;
		public int timeouts;

		public int errorCount;

		public Exception exception;




		public void log(String s) {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss.SSS");
			this.log.add(sdf.format(calendar.getTime()) + " -- " + s); 
		}

		public String prettyPrint() { 
			String pp = "";
			pp += "upNewFolderCount " + upNewFolderCount + "\n";
			pp += "downNewFolderCount " + downNewFolderCount + "\n";
			pp += "upNewFileCount   " + upNewNoteCount + "\n";
			pp += "downNewFileCount " + downNewNoteCount + "\n";
			pp += "upUpdateCount   " + upUpdateCount + "\n";
			pp += "downUpdateCount " + downUpdateCount + "\n";
			pp += "upDeleteCount   " + upDeleteCount + "\n";
			pp += "downDeleteCount " + downDeleteCount + "\n";
			pp += "lastChangeId    " + lastChangeId + "\n";
			pp += "errorCount      " + errorCount + "\n";
			pp += "timeouts        " + timeouts + "\n";
			pp += "\n";
			for (String s : log) pp += s + "\n";
			pp += "\n";
			if (exception != null) pp += "EXCEPTION: " + exception + "\n\n";
			return pp;
		}
	}

}
