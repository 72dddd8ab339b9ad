package couk.cleverthinking.cn6.ui;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.gc.materialdesign.widgets.Dialog;
import com.gc.materialdesign.widgets.SnackBar;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import couk.cleverthinking.cn6.R;
import couk.cleverthinking.cn6.app.EventBusMessage;
import couk.cleverthinking.cn6.app.Globals;
import couk.cleverthinking.cn6.app.MyApp;
import couk.cleverthinking.cn6.app.Shortcuts;
import couk.cleverthinking.cn6.app.Statics;
import couk.cleverthinking.cn6.gcm.Gcm;
import couk.cleverthinking.cndb.Collection;
import couk.cleverthinking.cndb.CollectionsProvider;
import couk.cleverthinking.cndb.DbSchema;
import couk.cleverthinking.cndb.DbStorageAdapter;
import couk.cleverthinking.cndb.VirtualCollectionsProvider;
import couk.cleverthinking.cndrive.DriveConstants;
import couk.cleverthinking.cndrive.SyncNotifications;
import couk.cleverthinking.mylog.MyLog;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Main activity: choose folder, list notes in folder
 */
public class MainActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {

	private SmoothProgressBar syncProgressBar;

	protected static final int PERMISSION_REQUEST_CODE = 11186;

	private NoteslistFragment notesListFragment;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	public SimpleCursorAdapter mAdapterFolder;
	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

	/**
	 * Column order matters: MyCustomViewBinder finds the colour by cursor index 2.
	 */
	private static final String[] PROJECTION_F = new String[] {
			"_id",
			"title",
			"color",
	};

	private static final String[] PROJECTION_V= new String[] {
			"_id",
			"title",
	};

	private static final int LOADER_ID_F = 1;
	private static final int LOADER_ID_V = 2;


	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListFolder;
	private ListView mDrawerListVirtual;
	private RelativeLayout mDrawerLinearLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private Collection selectedFolder;


	private SimpleCursorAdapter mAdapterVirtual;
	static final String[] PERMISSIONS = {Manifest.permission.GET_ACCOUNTS};

	SnackBar currentSnackbar;
	Boolean myReceiverIsRegistered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceManager.setDefaultValues(this, R.xml.pref_general, false);

		checkPermission(PERMISSIONS);


		// check now for sync, to allow it to happen async to startup
		if(Statics.getPrefs().getString("gmail", null)!=null) {
			if (Gcm.checkPlayServices(this)) {
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
				String regid = Gcm.getRegistrationId(this);

				if (regid.isEmpty()) {
					MyLog.i("[MA161] doing register gcm");

					Gcm.registerInBackground(this, Statics.getPrefs().getString("gcmregid", ""));
				}
			} else {
				MyLog.i("[MA176] No valid Google Play Services APK found.");
			}
			Globals.requestSync(this);
		}

		// Don't relaunch main activity if not the root of the task
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			MyLog.w("Main Activity is not the root.  Finishing Main Activity instead of launching.");
			finish();
			return;
		}

		MyApp.globals.mainActivity = this;
		// Storage is created once and shared through globals. If it fails, the activity closes,
		// because every folder lookup needs it.
		if (MyApp.globals.dbs==null) {
			try {
				MyApp.globals.dbs= new DbStorageAdapter(MyApp.getContext());
			}
			catch(Exception e){
				Toast.makeText(MyApp.getContext(), "There was a problem initialising storage on this device. Please contact support@mail.example with details of your device so we can investigate for you. ", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}

		long fid = 0;
		Bundle extras=null;

		// if we are returning to an existing activity, do nothing
		if (savedInstanceState==null) {
			extras=getIntent().getExtras();

			if (extras != null) {
				if (extras.containsKey(Statics.SHORTCUT_FID)) {
					fid = extras.getLong(Statics.SHORTCUT_FID);
					MyLog.d("called with fid=" + fid);
				}
			}

		}

		// The peek notification is shown only on a plain launch, not when opened from a folder
		// shortcut.
		if (fid==0&& Statics.getPrefs().getBoolean("notificationlaunch", true)) {
			MyApp.globals.showNotification(Statics.NOTIFICATION_NEWPEEK, MyApp.globals.getNewPeekNotification()); // every time fresh
		}

		setContentView(R.layout.activity_main);

		mDrawerTitle = mTitle = getTitle();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerListFolder    = (ListView) findViewById(R.id.left_drawer_list_folder);
		mDrawerListVirtual    = (ListView) findViewById(R.id.left_drawer_list_vfolder);
		mDrawerLinearLayout = (RelativeLayout) findViewById(R.id.left_drawer);

		syncProgressBar = (SmoothProgressBar) findViewById(R.id.sync_progressbar);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		// Initialise data

		// Folders
		Cursor cf = getContentResolver().query(CollectionsProvider.CONTENT_URI, PROJECTION_F, null, null, null);
		Cursor cv = getContentResolver().query(CollectionsProvider.CONTENT_URI, PROJECTION_V, null, null, null);
		startManagingCursor(cf);
		startManagingCursor(cv);

		// Define which columns to map from the above SELECTs to which views in the layouts (order is important)
		String[] mFromColumnsFolder = {"title", "color"};
		String[] mFromColumnsVirtual = {"title"};

		// Create some arrays to define which views you want the mFromColumnsFolder data to go into.
		// Also see https://developer.android.com/reference/android/app/ListActivity.html
		int[] mToFields={R.id.text1,R.id.text1}; // this array indicates to the SimpleCursorAdapter which resource in xml will be updated with what column of db, in matching order
		int[] mToFieldsVirtual={R.id.text1  }; // this array indicates to the SimpleCursorAdapter which resource in xml will be updated with what column of db, in matching order

		mAdapterFolder = new SimpleCursorAdapter(
				this,		// Current context
				R.layout.drawer_list_item,		// Layout file containing where to put the items
				null,		// Cursor
				mFromColumnsFolder,		// mFromColumnsFolder (db) fields
				mToFields,		// Recipient mToFields in layout file
				0);		// Flags

		mAdapterVirtual = new SimpleCursorAdapter(
				this,		// Current context
				R.layout.drawer_list_item,		// Layout file containing where to put the items
				null,		// Cursor
				mFromColumnsVirtual,		// mFromColumnsVirtual (db) fields
				mToFieldsVirtual,		// Recipient mToFieldsVirtual in layout file
				0);		// Flags

		mDrawerListFolder.setAdapter(mAdapterFolder);
		mDrawerListVirtual.setAdapter(mAdapterVirtual);

		// Only the folder adapter gets the binder, because PROJECTION_V has no color column.
		mAdapterFolder.setViewBinder(new MyCustomViewBinder());


		mCallbacks=this;

		getLoaderManager().initLoader(LOADER_ID_F, null,  mCallbacks);
		getLoaderManager().initLoader(LOADER_ID_V, null,  mCallbacks);

		// Set the folder list's click listener
		mDrawerListFolder.setOnItemClickListener(new DrawerItemClickListener("f"));
		mDrawerListVirtual.setOnItemClickListener(new DrawerItemClickListener("v"));

		getActionBar().setDisplayHomeAsUpEnabled(true);
		try {
			getActionBar().setHomeButtonEnabled(true);
		}
		catch(Exception e) {
			Log.e("cn6", "[MA107] exception calling setHomeButtonEnabled "+e);
		}

		// Drawer toggle in the action bar
		mDrawerToggle = new ActionBarDrawerToggle(
				this,                  /* host Activity */
				mDrawerLayout,         /* DrawerLayout object */
				R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
				R.string.drawer_open,  /* "open drawer" description for accessibility */
				R.string.drawer_close  /* "close drawer" description for accessibility */
		) {
			public void onDrawerClosed(View view) {
				getActionBar().setTitle(mTitle);
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}

			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}


		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Named so the listeners below pass the activity, not themselves.
		final MainActivity mainActivity=this; // to access 'this' from the anonymous classes below

		Button newfolderBtn = (Button) findViewById(R.id.newfolder_btn);


		newfolderBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyApp.globals.doNewRenameFolder(mainActivity, -1,  mAdapterFolder);
			}
		});


		mDrawerListFolder.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
				View view, int position, long folderid) {
				MyApp.globals.doNewRenameFolder(mainActivity,  folderid, mAdapterFolder);
				return false;
			}
		});

		// Show peeks by default
		if (savedInstanceState == null) {
			selectPeeks();
		}
		// fid is non-zero only when it came from the intent extras, so extras is never null inside
		// the catch below.
		if (fid!=0) {
			try {
				selectFolder(fid); // this needs to be after the adapter is set up
			}
			catch (IllegalArgumentException e) {
				// Only shortcut ids below -10 get the fallback lookup by the saved folder name.
				// Other missing ids leave peeks showing.
				if (fid < DbStorageAdapter.SEARCH_FID_BOUNDARY) {
					selectFolder(MyApp.globals.dbs.search(extras.getString(	Statics.SHORTCUT_FNAME)));
				} // else do nothing
			}
		}

		MyApp.globals.doFirstTimeChecks("main", this);
	} // end of oncreate


	// Marshmallow feature
	protected void checkPermission(String ...permissions) {
		Log.i("cn6", "------------------ cn6 in checkPermission ------------------ " + Build.VERSION.SDK_INT + ">=" + Build.VERSION_CODES.M);
		int[] grantResults = new int[permissions.length];

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Log.d("cn6","MA406");
			//Check for Permissions
			String[] requestPermissions = getRequestPermissions(permissions);
			// Only permissions not yet granted are requested, so nothing is asked when all are
			// held.
			if (requestPermissions.length>0) {
					requestPermissions(requestPermissions, PERMISSION_REQUEST_CODE);
			}
		}
		else {
			Log.d("cn6","MA411");

			// Below M, permissions are granted at install time.
			Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
		}
	}


	private String[] getRequestPermissions(String[] permissions) {
		List<String> requestPermissions = new ArrayList<String>();

		for (String permission : permissions) {
			if (checkSelfPermission(permission)==PackageManager.PERMISSION_DENIED) {
				requestPermissions.add(permission);
			}
		}
		return requestPermissions.toArray(new String [requestPermissions.size()]);
	}

	public void selectPeeks() {
		selectFolder(DbSchema.V_PEEKS_ID);
	}

	// request to refresh folder summaries and the note list
	public void refresh() {
		// notesListFragment may be null after recreation. The inner catches keep the folder
		// requery and the notes refresh independent.
		try {
			mAdapterFolder.notifyDataSetChanged();
			try {
				mAdapterFolder.getCursor().requery();
			}
			catch(Exception e ) {
				e.printStackTrace();
			}
			try {
				notesListFragment.refresh();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		catch (Exception e) {
			// do nothing
		}
	}

	@Override
	public void onResume() {
		MyLog.d("[MA400] eventbus bound. see onEventMainThread");
		// onResume can run again after onPause without onStop. Registering twice makes EventBus
		// throw, and the catch absorbs that.
		try {EventBus.getDefault().register(this);}
		catch (Exception e) { }
		super.onResume();
	}

	@Override public void onPause() {
		// dismiss any snackbar still showing
		try    { currentSnackbar.dismiss(); }
		catch (  Exception e ) { } super.onPause();
	}

	@Override
	public void onStop() {
		// Unregistering in onStop pairs with the register in onResume. Events arriving while
		// stopped are not delivered here.
		try {EventBus.getDefault().unregister(this);}
		catch (Exception e) { }
		super.onStop();
	}

	@SuppressWarnings("UnusedDeclaration")
	public void onEventMainThread(EventBusMessage event) {
		// Intermediate and final sync results both refresh the lists. Only SYNC_START and
		// SYNC_COMPLETE change the progress bar.
		if (event.cmd== EventBusMessage.Cmds.SYNC_INTERMEDIATE ||  event.cmd== EventBusMessage.Cmds.SYNC_COMPLETE) {
			MyLog.d("[MA424] onEventMainThread "+event.cmd);
			refresh();
			mAdapterFolder.notifyDataSetChanged();
		}

		if (event.cmd==EventBusMessage.Cmds.SYNC_START) {
			syncProgressBar.setVisibility(View.VISIBLE);
			syncProgressBar.setIndeterminate(true);
		}
		if (event.cmd== EventBusMessage.Cmds.SYNC_COMPLETE) {
			syncProgressBar.setVisibility(View.INVISIBLE);
			syncProgressBar.setIndeterminate(false);
		}
	}

	/**
	 * Handle results from the activities started here
 	 */
	@Override public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		MyLog.d("MA onActivityResult"+requestCode+"/"+resultCode );

		// search
		if (requestCode== Statics.IAC_SEARCH) {
			long searchfid=0;
			if (data!=null)
		    	searchfid = data.getLongExtra("searchfid", 0);
			// 0 means the search returned no folder, so the current selection is kept.
			if (searchfid==0)
				return;
			selectFolder(searchfid);

			try {
				mAdapterVirtual.getCursor().requery();
				mAdapterVirtual.notifyDataSetChanged();
			} catch(Exception e ) {
				e.printStackTrace();
			}

		}

		// return from new note
		if (requestCode == Statics.IAC_NEWNOTE) {
			MyLog.d("refreshing "+notesListFragment);
			try {
				notesListFragment.refresh();
			} catch(Exception e ) {
				MyLog.w("[MA347] An exception here is caused by rotating the screen during a new note, so notelistFragment is null");
				e.printStackTrace();
			}
		}

		// authorization
		if (requestCode == Statics.IAC_REQUEST_AUTHORIZATION) {
			MyLog.d("[MA307] IAC_REQUEST_AUTHORIZATION result ");
			if (resultCode == Activity.RESULT_OK) {
				doSync(false);
			} else {
				MyLog.d("[MA312]  auth failed ");
			}

		}
		// account picked
		if (requestCode == Statics.IAC_REQUEST_ACCOUNT_PICKER) {
			// After the account is saved, doSync no longer opens the picker and goes on to sync.
			if (resultCode == Activity.RESULT_OK && data !=null && data.getExtras() != null)  {
				String accountName = data.getStringExtra( AccountManager.KEY_ACCOUNT_NAME);
				Log.d("TAG", "in onActivityResult accountmame = " +accountName);
				Statics.getPrefs().edit().putString("gmail", accountName).commit();

				doSync(false);
			}
		}
	} // end of onActivityResult

	/**
	 * Initialise the menu items
	 *
	 * @param menu
	 *            The options menu in which you place the items
	 *
	 * @return whether the menu is to be displayed
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity, menu);
		Statics.conditionallyAddDebugMenuItems(this,menu);

		// Folder-only items exist only for real folders (id > 0). Their ids 1, 11 and 2 are
		// matched in onOptionsItemSelected and onPrepareOptionsMenu.
		if (selectedFolder!=null && selectedFolder.get_id()>0) {
			MyLog.e("sc=" + MyApp.globals.syncConfigured());
			if (MyApp.globals.syncConfigured()) {
				menu.add(Menu.NONE, Statics.ACTION_DELETEFOLDER, Menu.NONE, R.string.menu_delfolderNosync);
				menu.add(Menu.NONE, Statics.ACTION_DELETEFOLDER_SYNC, Menu.NONE, R.string.menu_delfolderSync);
			} else {
				menu.add(Menu.NONE, Statics.ACTION_DELETEFOLDER, Menu.NONE, R.string.menu_delfolder);
			}

			menu.add(Menu.NONE, Statics.ACTION_RENAMEFOLDER, Menu.NONE, R.string.renamefolder);
		}

		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// If the nav drawer is open, hide action items related to the content view
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerLinearLayout);
		menu.findItem(R.id.action_websearch).setVisible(!drawerOpen);

		// Auto sync being on hides the manual sync action.
		if (Statics.getPrefs().getBoolean("syncauto", false)) {
			menu.findItem(R.id.action_sync).setVisible(false);}

		// "2" shows both delete options, "b" only the synced delete, and "l" only the local
		// delete.
		String setting = Statics.getPrefs().getString("syncdeletions2", "2");
		if (MyApp.globals.syncConfigured()) {
			try {
				if (setting.equalsIgnoreCase("2")) {
					menu.findItem(Statics.ACTION_DELETEFOLDER).setVisible(true);
					menu.findItem(Statics.ACTION_DELETEFOLDER_SYNC).setVisible(true);
				}
				if (setting.equalsIgnoreCase("b")) {
					menu.findItem(Statics.ACTION_DELETEFOLDER).setVisible(false);
					menu.findItem(Statics.ACTION_DELETEFOLDER_SYNC).setVisible(true);
				}
				if (setting.equalsIgnoreCase("l")) {
					menu.findItem(Statics.ACTION_DELETEFOLDER).setVisible(true);
					menu.findItem(Statics.ACTION_DELETEFOLDER_SYNC).setVisible(false);
				}
			} catch (NullPointerException e) {
				if (selectedFolder!=null && selectedFolder.get_id()>0) {
					MyLog.d("[MA493] settings have changed so need to exit to regenerate menu");
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Handles the action bar and menu items
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Pass the event to the drawer toggle, if it returns true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
			case Statics.ACTION_DELETEFOLDER:
				MyApp.globals.deleteCollectionRequested(this,selectedFolder,mAdapterFolder,false); // local only
				return true;
			case Statics.ACTION_DELETEFOLDER_SYNC:
				MyApp.globals.deleteCollectionRequested(this,selectedFolder,mAdapterFolder,true);
				return true;
			case R.id.action_bookmark_folder:
				// A null selectedFolder throws here and ends in the "not found" toast.
				try {
					Shortcuts.setupShortcut(Shortcuts.buildOpenFolderShortcutIntent(selectedFolder), selectedFolder.getTitle(), R.drawable.bookmarkcollection);
				} catch(Exception e) {
					Toast.makeText(this, getString(R.string.folder_not_found), Toast.LENGTH_SHORT).show();
				}
				return true;
			case Statics.ACTION_RENAMEFOLDER:
				// selectedFolder is non-null here, because item 2 is only added when a folder is
				// selected.
				MyApp.globals.doNewRenameFolder(this, selectedFolder.get_id(), mAdapterFolder);
				return true;
			case R.id.action_new:
				Intent newNoteIntent=new Intent(this, NewnoteActivity.class);
				// Virtual folders such as peeks (-2) send no folderid, so the new note gets no
				// folder.
				if (selectedFolder !=null && selectedFolder.get_id()>-1)
					newNoteIntent.putExtra("folderid", selectedFolder.get_id());
				startActivityForResult(newNoteIntent,Statics.IAC_NEWNOTE);
				return true;
			case R.id.action_deletesearch:
				MyApp.globals.dbs.deleteVirtualSearchFolders();
				try {
					mAdapterVirtual.getCursor().requery();
					mAdapterVirtual.notifyDataSetChanged();
				} catch(Exception e ) {
					e.printStackTrace();
				}
				return true;
			case R.id.action_sync:
				doSync(false);
				return true;
			case R.id.menu_settings:
				startActivity(new Intent(this, SettingsActivity.class));
				return true;
			case R.id.action_websearch:
				// A sync is requested before searching.
				Globals.requestSync(this);
				startActivityForResult(new Intent(this, SearchActivity.class),Statics.IAC_SEARCH);
				return true;
			default: if (Statics.processDebugMenuItem(this, item)) {
				return true;
				} else {
					return super.onOptionsItemSelected(item);
				}
		}
	}

	// Picks a Google account if none is set, otherwise starts a sync
	public void doSync(final boolean forceFull) {
		GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, DriveConstants.SCOPES);
		if (Statics.getPrefs().getString("gmail", null) == null) {
			try       {
				startActivityForResult(credential.newChooseAccountIntent(), Statics.IAC_REQUEST_ACCOUNT_PICKER);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, getString(R.string.no_play),Toast.LENGTH_LONG).show();
			}
			return;
		}

		// The first sync offers auto sync. Both buttons still start a sync, and accepting also
		// sets syncauto, which hides the manual sync item.
		if (Statics.isFirstTime("1autosync",true,false)) {
			// first time: offer to turn on automatic sync
			final Dialog dialog = new Dialog(MainActivity.this, getString(  R.string.autosync_title), getString(R.string.autosync_description));
			dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Statics.getPrefs().edit().putBoolean("syncauto",true).commit();
					MyApp.globals.callSync( MyApp.globals.mainActivity, MyApp.globals.mainActivity, forceFull, true);
					currentSnackbar=new SnackBar(MyApp.globals.mainActivity, getString(  R.string.autosync_snack), null, null);
					currentSnackbar.show();
				}
			});
			dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// net operation will happen so might as well set the default icon to syncing
					SyncNotifications.syncStarting(getApplicationContext());

					MyApp.globals.callSync(MyApp.globals.mainActivity,MyApp.globals.mainActivity, forceFull,true);
					dialog.dismiss();
				}
			} );
			dialog.show();
} else {

			// net operation will happen so might as well set the default icon to syncing
			SyncNotifications.syncStarting(getApplicationContext());

			MyApp.globals.callSync(this,this, forceFull,true);
		}
	}

	// Opens the folder clicked in a drawer list
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		private String folderType;
		/**
		 * folderType is only logged. Both lists are routed by the sign of the id in selectFolder.
		 */
		public DrawerItemClickListener(String folderType) {
			this.folderType=folderType;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int nPos, long id) {
			Log.d("cn6","in DrawerItemClickListener.onItemClick with id = "+folderType+"/"+id);
			selectFolder(id);
		}

	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	private void selectFolder(long fid) {
		Log.d("delme", "folder id = "+fid);
		// negative ids are virtual folders
		if (fid>-1)
			selectedFolder= MyApp.globals.dbs.fetchCollectionById(fid);
		else
			selectedFolder = MyApp.globals.dbs.fetchVirtualById(fid);
		// Callers rely on this exception. onCreate catches it to fall back to a name search for
		// shortcut folders.
		if (selectedFolder ==null)
			throw new IllegalArgumentException("[MA524] no folder for fid "+fid);


		MyLog.d("sel folder is "+ selectedFolder.getTitle());
		// This logging step ignores exceptions, since fetchCollectionById may find nothing for a
		// virtual id.
		if (Statics.isDevMode()) {
			try {
				MyLog.d("Collection dump \n"+ MyApp.globals.dbs.fetchCollectionById(fid).prettyPrint(true));
			} catch (Exception e) { }
		}

		// -3 opens OpenNotesActivity and leaves the current notes fragment in place, though
		// selectedFolder has already changed.
		if (fid==DbSchema.V_OPENNOTES_ID) {
			startActivity(new Intent(	this, OpenNotesActivity.class));

 		 	mDrawerLayout.closeDrawer(mDrawerLinearLayout);
			return;
		}

		notesListFragment			=new NoteslistFragment();
		Bundle args = new Bundle();
		args.putLong("fid", fid);
		notesListFragment.setArguments(args);

		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, notesListFragment).commit();

		// close the drawer
		mDrawerLayout.closeDrawer(mDrawerLinearLayout);

		// Rebuilds the menu so onCreateOptionsMenu re-adds or drops the per-folder items 1, 11 and
		// 2 for the new selection.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			invalidateOptionsMenu();
		}
	}

	public class MySimpleCursorAdapter extends SimpleCursorAdapter {

		public MySimpleCursorAdapter(MainActivity mainActivity, int layout, Cursor cursor, String[] from, int[] to, int flags) {
			super(mainActivity,layout,cursor,from,to,flags);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cursor position is saved and restored around the count lookup, so the adapter's
			// row position is left as it was.
			View v = super.getView(position, convertView, parent);

			Cursor cursor = super.getCursor();

			int savedPosition =cursor.getPosition();

			Log.d("delme", "count = "+cursor.getCount());

			cursor.moveToPosition(savedPosition);
			// Every row gets the same selblue background, whatever its position.
			v.setBackgroundColor(getResources().getColor(R.color.selblue));
			return v;
		}
	}


	private class MyCustomViewBinder implements SimpleCursorAdapter.ViewBinder {

		public boolean setViewValue(View view, Cursor cursor, int i) {
			// Index 2 is "color" in PROJECTION_F. Returning true even with colourise off stops the
			// default binder from writing the raw integer into the text.
			if (i==2) {
				int color = cursor.getInt(i);
				if (Statics.getPrefs().getBoolean("colourise", true))
					view.setBackgroundColor(color);
				return true;
			}
			return false; // default processing
		}
	}


	@Override
	public void setTitle(CharSequence title) {
		// Stored so that closing the drawer restores this title rather than the drawer title.
		mTitle = title;

		getActionBar().setTitle(mTitle);
	}




	// loader callbacks feeding the folder and virtual folder lists
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// id is the loader id determined in oncreate above
		Loader<Cursor> cl;

		// Create a new CursorLoader with the following query parameters.
		switch (id) {
			case LOADER_ID_F:
				cl = new CursorLoader(this, CollectionsProvider.CONTENT_URI, PROJECTION_F, null,
						null, null);
				break;
			case LOADER_ID_V:
				cl = new CursorLoader(this, VirtualCollectionsProvider.CONTENT_URI, PROJECTION_V, null,
						null, "_id desc");
				break;
			default:
				// Only the two ids initialised in onCreate are expected. Any other id gets no
				// loader.
				cl = null;
		}

		return cl;
	}

	/**
	 * swapCursor leaves the old cursor open, because the loader owns and closes it.
	 */
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch(loader.getId()) {
			case LOADER_ID_F:
				mAdapterFolder.swapCursor(cursor);
				break;
			case LOADER_ID_V:
				mAdapterVirtual.swapCursor(cursor);
				break;
		}
	}

	/**
	 * References are dropped before the loader closes its cursor, so the lists never read a closed
	 * cursor.
	 */
	public void onLoaderReset(Loader<Cursor> loader) {
		switch(loader.getId()) {
			case LOADER_ID_F:
				mAdapterFolder.swapCursor(null);
				break;
			case LOADER_ID_V:
				mAdapterVirtual.swapCursor(null);
				break;

		}

	}
}
