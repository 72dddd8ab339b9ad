/*
 * Lets the user pick a Google account, then runs a camera-to-Drive loop: once an account is chosen
 * it builds the Drive client, starts a background scan of the Drive change feed, and opens the
 * camera. Each photo the camera returns is uploaded on a worker thread, and a successful upload
 * opens the camera again. The static fileUri and service are set on the UI thread before the
 * threads that read them start, so an account must be chosen before any listing or upload. Consent
 * failures from either thread open the consent screen, and its result comes back through
 * onActivityResult.
 */
package couk.cleverthinking.cndrive;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.Change;
import com.google.api.services.drive.model.ChangeList;
import com.google.api.services.drive.model.FileList;

import couk.cleverthinking.cn6.app.Statics;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DummyMainActivity extends Activity {

	/**
	 * Request codes that onActivityResult switches on to tell the account chooser, consent screen
	 * and camera results apart.
	 */
	static final int REQUEST_ACCOUNT_PICKER = 1;

	static final int REQUEST_AUTHORIZATION = 2;
	
	static final int CAPTURE_IMAGE = 3;
	

	/**
	 * Target file for the current photo, set by startCameraIntent just before the camera starts
	 * and read later by the upload thread.
	 */
	private static Uri fileUri;
	/**
	 * Drive client built once an account is picked; getDriveList and saveFileToDrive both use it,
	 * so neither may run before that point.
	 */
	private static Drive service;


	private GoogleAccountCredential credential;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// enable logging of HTTP requests/responses used in Google APIs:
		Logger.getLogger(HttpTransport.class.getName()).setLevel(Level.ALL);

		// The drive.file scope limits the client to files this app creates or opens.
		this.credential = GoogleAccountCredential.usingOAuth2(this,
				Arrays.asList("https://www.googleapis.com/auth/drive.file"));
		Log.d("TAG", "about to startActivityForResult(credential.newChooseAccountIntent(");	
		// The chosen account comes back in onActivityResult under REQUEST_ACCOUNT_PICKER.
		startActivityForResult(credential.newChooseAccountIntent(),
				REQUEST_ACCOUNT_PICKER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("TAG", "in onActivityResult");		
		switch (requestCode) {
		case REQUEST_ACCOUNT_PICKER:
			// A cancelled chooser or a result without extras leaves no account set, and nothing
			// further starts.
			if (resultCode == RESULT_OK && data != null
			&& data.getExtras() != null) {
				String accountName = data.getStringExtra(
						AccountManager.KEY_ACCOUNT_NAME);
				Log.d("TAG", "in onActivityResult accountmame = " + accountName);		
				if (accountName != null) {
					credential.setSelectedAccountName(accountName);
					service = getDriveService(credential);
					Log.d("TAG", "service = " + service.getApplicationName());		
					// The listing runs on its own thread, so the camera opens at once without
					// waiting for it.
					getDriveList();
					startCameraIntent();
				}
			}
			break;
		case REQUEST_AUTHORIZATION:
			if (resultCode == Activity.RESULT_OK) {
				getDriveList();
			} else {
				// If consent is refused, the flow starts over from account selection.
				startActivityForResult(credential.newChooseAccountIntent(),
						REQUEST_ACCOUNT_PICKER);
			}
			break;
		case CAPTURE_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				// The camera has already written the image to fileUri, so only the result code is
				// checked.
				saveFileToDrive(); // Save the file in Google Drive
			}
			break;
		}
	}
	
	private void startCameraIntent(){
		String path = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).getPath();
		// Second-level timestamps give each shot its own file name unless two shots fall in the
		// same second.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.US).format(new Date()); //helpful to make separate files each time
		fileUri = Uri.fromFile(new File(path + File.separator
				+ "IMG_" + timeStamp + ".jpg"));

	    
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to fileUri instead of returning a
		// thumbnail in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);        
		startActivityForResult(intent, CAPTURE_IMAGE);
	}
	
	private void saveFileToDrive() {
	    // The upload is network I/O, which Android does not allow on the main thread.
	    Thread t = new Thread(new Runnable() {
	        @Override
	        public void run() {
	            try {
	                // File's binary content
	                java.io.File fileContent = new java.io.File(fileUri.getPath());
	                FileContent mediaContent = new FileContent("image/jpeg", fileContent);

	                // File's metadata.
	                com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
	                body.setTitle(fileContent.getName());
	                body.setMimeType("image/jpeg");

	                // insert sends the metadata and the JPEG bytes in one request and returns the
	                // created Drive file.
	                com.google.api.services.drive.model.File file = service.files().insert(body, mediaContent).execute();
	                if (file != null) {
	                    showToast("Photo uploaded: " + file.getTitle());
	                    // Reopening the camera after each successful upload keeps the capture loop
	                    // going.
	                    startCameraIntent();
	                }

	            } catch (UserRecoverableAuthIOException e) {
	                // A granted consent arrives as REQUEST_AUTHORIZATION, which runs getDriveList
	                // rather than repeating this upload.
	                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    });
	    t.start();
	}

	private void getDriveList(){
		Thread t = new Thread(new Runnable() {
			// Counter shared across getFiles calls on this runnable, used only to number its log
			// lines.
			protected int pass = 0;
			
		    @Override
		    public void run() {
		        // Keyed by Drive file id, so a later change for the same file replaces the earlier
		        // entry.
		        HashMap<String, com.google.api.services.drive.model.File> folders = new HashMap<String, com.google.api.services.drive.model.File>();
		        HashMap<String, com.google.api.services.drive.model.File> files = new HashMap<String, com.google.api.services.drive.model.File>();
		        try {
					// A null start id makes the change feed begin from its start.
					retrieveAllChanges(folders,files,null);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				Log.d("TAG", "folders = " + folders);
				for (Map.Entry<String, com.google.api.services.drive.model.File> e : folders.entrySet()) {
					com.google.api.services.drive.model.File f = e.getValue();
					Log.d("TAG",f.getTitle() + " " + f.getLabels().getTrashed()+ " " + f.getId());
				}
				Log.d("TAG", "files = " + files);
				for (Map.Entry<String, com.google.api.services.drive.model.File> e : files.entrySet()) {
					com.google.api.services.drive.model.File f = e.getValue();
					Log.d("TAG",f.getTitle() + " " + f.getLabels().getTrashed()+ " " +  f.getId());
				}
				Log.d("TAG", "counts = " +folders.size() + "/" + files.size());
		    }
			// Walks the change feed 200 entries per page, sorting live items into folders and
			// files by MIME type until no page token remains.
			private void retrieveAllChanges(HashMap<String, com.google.api.services.drive.model.File> folders, HashMap<String, com.google.api.services.drive.model.File> files, Long startChangeId) throws IOException {
				List<String> storeThisWayWhenNewWasCreated = new ArrayList<String>();
		        Drive.Changes.List request = service.changes().list().setMaxResults(200);
		        // Replaced after each page that loads; if the first request fails, this starting
		        // value is what gets logged.
		        long assumedNextChangeId = 99;
		        if (startChangeId != null) {
		            request.setStartChangeId(startChangeId);
		        }
		        do {
		            try {
		                ChangeList changes = request.execute();
		                // For example, a page whose largest change id is 540 gives 541.
		                assumedNextChangeId = changes.getLargestChangeId() + 1;
		                
		                for (Change c : changes.getItems()) {
		                	com.google.api.services.drive.model.File f = c.getFile();
		                	// Deleted changes and changes without file metadata add nothing to
		                	// either map.
		                	if (f== null || c.getDeleted()) {
		                		Log.e("TAG", "null file for id " +c.getFileId());
		                	} else {
		                		if(f.getLabels().getTrashed()){
		                			Log.e("TAG", "trashed file for id " +c.getFileId());
		                		} else {
		                			if ("application/vnd.google-apps.folder".equalsIgnoreCase(f.getMimeType())) {
		                				folders.put(f.getId(), f);
		                			} else {
		                				files.put(f.getId(), f);
		                			}
		                		}
		                	}
		                }
		                // A null next-page token from the last page ends the loop.
		                request.setPageToken(changes.getNextPageToken());
		            } catch (UserRecoverableAuthIOException e) {
		                // consent is needed: ask for it; a grant reruns the listing
		                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
		                // Clearing the token stops paging, so a failed page ends the scan with
		                // whatever was gathered so far.
		                request.setPageToken(null);
		            } catch (IOException e) {
		                System.out.println("An error occurred: " + e);
		                request.setPageToken(null);
		            }
		        } while (request.getPageToken() != null &&
		                request.getPageToken().length() > 0);
				Log.e("TAG","next change id to store = " + assumedNextChangeId);
		    }
			// Lists the direct children of the root five at a time and calls itself once for each
			// following page, filling the same two maps.
			private void getFiles(HashMap<String, com.google.api.services.drive.model.File> folders, HashMap<String, com.google.api.services.drive.model.File> files, String pageToken){
				try{
					Log.d("TAG", "about to get files pass=" + pass++);		
					Drive.Files.List request = service.files().list().setQ("'root' in parents").setMaxResults(5);
					if(pageToken!=null){
						request.setPageToken(pageToken);
					}
					FileList fileList = request.execute();
					for(com.google.api.services.drive.model.File f : fileList.getItems()) {
						if ("application/vnd.google-apps.folder".equalsIgnoreCase(f.getMimeType())) {
							folders.put(f.getId(), f);
						} else {
							files.put(f.getId(), f);
						}
					}
					if(fileList.getNextPageToken()!=null){
						getFiles(folders, files, fileList.getNextPageToken());
					}
				} catch (UserRecoverableAuthIOException e) {
					startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
				} catch (HttpResponseException e) {
					Log.d("TAG", "headers" + e.getHeaders().toString());		
					Log.d("TAG", "mess = " +e.getStatusCode()+ "/" + e.getMessage());		
					e.printStackTrace();					
				} catch (Exception e) {
					Log.d("TAG", "fell thru");		
					e.printStackTrace();					
				}
			}
		});
		t.start();
	}

	/**
	 * The API root URL comes from the "driveroot" preference and falls back to
	 * Drive.DEFAULT_ROOT_URL.
	 */
	private Drive getDriveService(GoogleAccountCredential credential) {
		return new Drive.Builder(AndroidHttp.newCompatibleTransport(),
				new GsonFactory(),
				credential).setRootUrl(Statics.getPrefs().getString("driveroot", Drive.DEFAULT_ROOT_URL)).build();
	}

	/**
	 * Toasts must be shown on the UI thread, so this posts there; the upload thread calls it.
	 */
	public void showToast(final String toast) {
	    runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	            Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
	        }
	    });
	}
}
