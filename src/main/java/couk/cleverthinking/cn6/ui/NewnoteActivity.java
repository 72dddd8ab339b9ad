/*
 * Android form for creating a new note, or for changing the title, folder and tags of an existing
 * one. onCreate reads the intent extras, loads the note when an NID is given, and fills the title
 * field, a quick-note text box, a tag multi-spinner and a folder spinner backed by a
 * content-provider cursor. The two mode buttons go through onClick, which flips isPeek and redraws
 * the menu. The accept action calls processForm, which turns the screen into a CleverNote through
 * buildNoteInProgress and then creates it or renames it. Across recreation the same built note is
 * saved as Gson JSON and written back onto the widgets.
 */
package couk.cleverthinking.cn6.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.google.gson.Gson;

import couk.cleverthinking.cn6.R;
import couk.cleverthinking.cn6.app.Globals;
import couk.cleverthinking.cn6.app.MyApp;
import couk.cleverthinking.cn6.app.Statics;
import couk.cleverthinking.cndb.AndroidNote;
import couk.cleverthinking.cndb.CleverNote;
import couk.cleverthinking.cndb.CollectionsProvider;
import couk.cleverthinking.cndb.DbStorageAdapter;
import couk.cleverthinking.mylog.MyLog;

public class NewnoteActivity extends Activity implements View.OnClickListener {
	
	// UI References.
	private EditText mNoteContent;
	private EditText mTitleView;
	private CleverNote note;
	/**
	 * Id of the note being edited, or -1 when a new note is being created.
	 */
	private long nid;
	/**
	 * Folder id written into the built note: taken from the loaded note, then replaced whenever
	 * the folder spinner reports a selection.
	 */
	private long fid;
	private SpinnerAdapter spinnerAdapter;
    /**
     * Folder requested by the caller through the "folderid" extra, -1 when none was given; it only
     * decides the spinner's first selection.
     */
    private long folderId;
	private EditText newtag;
	/**
	 * True for a quick note whose text is typed in this form; false for a full note that is then
	 * opened in the web editor.
	 */
	private boolean isPeek = false;
	private boolean isRenameOnly = false;
	/**
	 * Position passed on unchanged to doRenameNote.
	 */
	private int notePosition;
	private String mTitle;
    private Cursor cursor;
    private Spinner spinner;
    private MultiSpinner tagMultiSpinner;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		isPeek = false;
		nid = getIntent().getLongExtra("NID", -1);
		notePosition =  getIntent().getIntExtra("notepos", 0);
		isRenameOnly = getIntent().getBooleanExtra("renameonly", false);
        folderId = getIntent().getLongExtra("folderid", -1);
		
		// An existing note is loaded before setContentView, so its title and mode are known when
		// the widgets are filled.
		if(nid > -1) {
			note = (CleverNote) MyApp.globals.dbs.fetchNoteById(nid); 
			if(note == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.note_not_found), Toast.LENGTH_SHORT).show();
				finish();
				MyLog.w("[NA92] attempt to edit non-found note nid=" + nid + "  from ...");
				MyLog.w("[NA92] " + getCallingActivity().getClassName());
				return;
			}
			isPeek = note.isPeek();
			fid = note.getFid();
			mTitle = note.getTitle();
			setTitle(getResources().getString(R.string.updatenote));
		} 
		
		setContentView(R.layout.activity_newnote);

		mTitleView = (EditText) findViewById(R.id.title);
		mTitleView.setText(mTitle);
		
		mNoteContent = (EditText) findViewById(R.id.notecontent);
		mNoteContent.setVisibility(View.GONE);
	
		findViewById(R.id.login_form);
		
		Button buttonFull = (Button)findViewById(R.id.bf);
		Button buttonPeek = (Button)findViewById(R.id.bq);

		// Only a new note can choose between full and quick mode; an existing note keeps its mode
		// and the buttons are hidden.
		if(note != null) {
			findViewById(R.id.buttons).setVisibility(View.GONE);
		} else {
			buttonFull.setOnClickListener(this);
			buttonPeek.setOnClickListener(this);
		}
		buttonFull.setBackgroundColor(getResources().getColor(R.color.selblue));
		buttonPeek.setBackgroundColor(getResources().getColor(R.color.grey));
		
		// A quick note being edited shows its text through the same path as pressing the quick
		// button, which also repaints both buttons. A rename-only call keeps the text box hidden.
		if(isPeek && !isRenameOnly) {
			onClick(buttonPeek);
			mNoteContent.setText(note.getContent());
			mNoteContent.setVisibility(View.VISIBLE);
		}
		
		newtag = (EditText) findViewById(R.id.newtag);
		newtag.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable editable) {
				// A comma or newline ends a tag: typing "work," adds "work" and clears the field.
				// Clearing fires this listener again with empty text, which contains neither
				// character, so it stops there.
				if(editable.toString().indexOf(",") > -1 || editable.toString().indexOf("\n") > -1) {
					doNewTag(editable.toString().replace("\n", "").replace(",", ""));
					newtag.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

		});

		
		tagMultiSpinner = (MultiSpinner) findViewById(R.id.tags_spinner);
		
		// An existing note marks its own tags as set; passing null gives the full tag list with
		// nothing marked.
		Globals.TagStruct tags;
		if(nid > -1) {
			tags = MyApp.globals.getTagsAsArray(note.getTags());
		}
		else {
			tags = MyApp.globals.getTagsAsArray(null);
		}
		tagMultiSpinner.setItems(tags.tagsArray, tags.ifSet, 
				new MultiSpinner.MultiSpinnerListener() {
			@Override
			public void onItemsSelected(boolean[] selected) {
			}
		});       

		
        // fill in spinner
        spinner = (Spinner) findViewById(R.id.folders_spinner);
        
        cursor = getContentResolver().query(CollectionsProvider.CONTENT_URI, 
        		new String[] {"_id", "title"} 
        	, null, null, null);        	
        
        
        String[] fromColumns = {"title"};
        int[] toViews = {android.R.id.text1};
        spinnerAdapter = new SimpleCursorAdapter(this,
        		android.R.layout.simple_spinner_item, 
        		cursor, 
        		fromColumns, 
        		toViews);
        spinner.setAdapter(spinnerAdapter);
        // Walks the folder cursor for the row whose _id matches the requested folder and selects
        // that position.
        if(folderId > -1) {
        	cursor.moveToFirst();
        	int pos;
        	while(true) {
        		pos = -1;
        		if(cursor.getInt(0) == folderId) {
        			pos = cursor.getPosition();
        			break;
        		}
        		if(!cursor.moveToNext()) break;
        	} 
        	Log.d("delme", "setting folder  to " + pos);
        	spinner.setSelection(pos);
        }
        // An existing note's own folder replaces any folder requested through the intent.
        if(note != null) {
        	spinner.setSelection(getPositionOfFid(cursor, note.getFid()));
        }
        
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int row, long id) {
        		Log.d("delme", "" + row + "/" + id);
                // The adapter returns its cursor moved to the chosen row, so the _id read here
                // belongs to that folder.
                Cursor cr = (Cursor)adapter.getItemAtPosition(row);
                int zid = cr.getInt(cursor.getColumnIndexOrThrow("_id")); 
        		Log.d("delme", row + "/" + zid);
                fid = zid;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            } 
        });
        
		// Hides the panel while the quick-note text has focus and shows it again when focus
		// leaves.
		final View hidePanel = findViewById(R.id.hidepanel);
		try {
			mNoteContent.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if(hasFocus) {
						if(hidePanel != null) {
							hidePanel.setVisibility(View.GONE);
						}
					}
					else {
						if(hidePanel != null) {
							hidePanel.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		} catch(Exception e) { e.printStackTrace(); }
		
		mTitleView.requestFocusFromTouch();
		mTitleView.requestFocus();
	}
	
	
	/**
	 * Tags under two characters are ignored: "a" is dropped and "ab" is added to the global tag
	 * list and to the spinner's items.
	 */
	protected void doNewTag(String newTag) {
		if(newTag == null || newTag.length() < 2) {
			return;
		}
		MyApp.globals.addtag(newTag);
		tagMultiSpinner.addTag(newTag);
	}


	/**
	 * Returns the row index whose first column equals mfid, or 0 when none matches. The cursor is
	 * rewound to its first row on both paths so later reads start from the top. The do-while reads
	 * row 0 before any test, so the cursor needs at least one row.
	 */
	private int getPositionOfFid(Cursor curs, long mfid) {
		curs.moveToFirst();
		int i = 0;
		do {
			if(curs.getLong(0) == mfid) {
				curs.moveToFirst();
				return i; 
			} 
			i++;
		} while(curs.moveToNext());
		curs.moveToFirst();
        return 0;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webvieweditor_activity, menu);
		
		// Quick notes and renames finish in this form, so the menu shows an accept icon. A new
		// full note shows an edit icon because accepting opens the editor.
		if(isPeek) {
			menu.getItem(0).setIcon(R.drawable.ic_action_navigation_accept);
		} 
		else if (isRenameOnly) {
			menu.getItem(0).setIcon(R.drawable.ic_action_navigation_accept);			
		} else {
			menu.getItem(0).setIcon(R.drawable.ic_action_content_edit);			
		}
		return true;
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.action_navigation_accept:
	            // processForm returns true only when the form failed validation, so the saved
	            // message appears only after a real save.
	            if(!processForm()) {
	                Toast.makeText(this, getResources().getString(R.string.toast_saved), Toast.LENGTH_SHORT).show();
	            }
	            return true;
	        case R.id.action_remove:
	            onBackPressed();
		        Toast.makeText(this, getResources().getString(R.string.toast_notsaved), Toast.LENGTH_SHORT).show();
		        finish();
	            return true;
	            
	        default:
	            return false;
	    }
	}
	
		
	
	/**
	 * Checks that a title was typed, then saves. A new note is created and added to the open
	 * notes; a full one opens the web editor and a quick one closes with RESULT_OK. An existing
	 * note is replaced through doRenameNote and the form closes. Returns true when nothing was
	 * saved.
	 */
	public boolean processForm() {
		// Reset errors.
		mTitleView.setError(null);
		mNoteContent.setError(null);

		mTitle = mTitleView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check for a note title.
		if (TextUtils.isEmpty(mTitle)) {
			mTitleView.setError(getString(R.string.error_field_required));
			focusView = mTitleView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't save anything and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			
			// A tag still typed without a closing comma is added before the note is built, so it
			// can be set on the saved note.
			if(newtag.getText() != null && newtag.getText().length() > 0) {
				doNewTag(newtag.getText().toString());
			}

			if(note == null) {
				note = buildNoteInProgress(null);
				note.setId("");
				MyApp.globals.doNewNote(this, note);
				MyApp.globals.addOpenNote(note, 0);
				
				if(!note.isPeek()) {
					// The editor gets the note's _id as it stands after doNewNote; its reply
					// arrives in onActivityResult.
					Intent i = new Intent(this, WebviewEditorActivity.class);
					i.putExtra("NID", note.get_id());
					i.putExtra("title", note.getTitle());
					i.putExtra("content", "");
					startActivityForResult(i, Statics.IAC_WEBVIEW_EDIT);
				} 
				else { 
					Intent result = new Intent();
					setResult(Activity.RESULT_OK, result);
					finish();
				}
			} else {
				MyApp.globals.doRenameNote(note, buildNoteInProgress(note), notePosition);

				Intent result = new Intent();
				setResult(Activity.RESULT_OK, result);
				finish();
			}
		}
		
		return cancel;
	}
	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// pass on what the full edit form gave us and request a sync
		try {
			Log.e("delme", "intent = " + data);
			Intent result = new Intent();
			result.putExtra("title", data.getStringExtra("title"));
			result.putExtra("content", data.getStringExtra("content"));
			result.putExtra("NID", note.get_id());
			
			setResult(223, result);
			
			Globals.requestSync(this);
			
			// close the note form
			finish();
		} catch (Exception e){
			MyLog.e("[NnA246] exception in onActivityResult. Prob OK if we didn't call WebEdit " + e);
		}
	}
	
	/**
	 * build a new CleverNote from what is currently on the screen
	 */
	private CleverNote buildNoteInProgress(AndroidNote current) { 
		// Both dates are set to the current formatted time, and dirtymeta is always set so the
		// metadata is written again.
		CleverNote noteInProgress = new CleverNote();
		noteInProgress.setTitle(mTitleView.getText().toString());
		noteInProgress.setWriteDate(DbStorageAdapter.getFormattedDate(null));
		noteInProgress.setReadDate(DbStorageAdapter.getFormattedDate(null));
		noteInProgress.setFid(fid);
		noteInProgress.setTagsSI(tagMultiSpinner.getSetValuesString(), false);
		// A quick note takes its content from the text box unless only renaming, when the stored
		// content is kept. A full note keeps the current note's content; with a null current the
		// call throws and the content becomes an empty string, and dirtymedia is set.
		if(isPeek) {
			noteInProgress.setPeek(true);
			if(!isRenameOnly) {
				noteInProgress.setContent(mNoteContent.getText().toString());
				mNoteContent.requestFocus();
			}
			else {
				noteInProgress.setContent(current.getContent());
			}
		} 
		else {
			try { noteInProgress.setContent(current.getContent()); }
			catch(Exception e) { 
				MyLog.e("[NNA452] exception setting content. No problem if an NPE, just means this is not an update. " + e, e);
				noteInProgress.setContent("");
			}
			noteInProgress.setDirtymedia(1);
		}	
		fixTitle(noteInProgress);
		noteInProgress.setDirtymeta(1);
		Log.d("delme", "note = " + noteInProgress.prettyPrint(true));
		return noteInProgress;
	}
	
	private void fixTitle(CleverNote noteInProgress) {
		// An empty title is derived: a quick note with content "Buy milk and eggs tomorrow
		// morning" gets its first 20 characters, "Buy milk and eggs to". Otherwise the default
		// title string is used.
		if(noteInProgress.getTitle() == null || noteInProgress.getTitle().length() <= 0) {
			if(noteInProgress.isPeek() && noteInProgress.getContent() != null && noteInProgress.getContent().length() > 0) { 
				noteInProgress.setTitle(
						noteInProgress.getContent().substring(0,  noteInProgress.getContent().length() <= 20 ? 
							noteInProgress.getContent().length() : 20));
			} else {
				noteInProgress.setTitle(getString(R.string.defaultNoteTitle));
			}
		}		
	}
	
	/**
	 * Writes saved values back onto the widgets. Mode goes through onClick, so isPeek and the
	 * button colours match the saved note.
	 */
	private void restoreNoteInProgress(CleverNote noteInProgress) {
		mTitleView.setText(noteInProgress.getTitle());
		mNoteContent.setText(noteInProgress.getContent());
		if(!noteInProgress.isPeek()) {
			onClick(findViewById(R.id.bf));
		} else {
			onClick(findViewById(R.id.bq));
			mNoteContent.requestFocus();
		}
		selectSpinnerItemByValue(spinner, noteInProgress.getFid());
	}
	
	
	/**
	 * CursorAdapter item ids are the "_id" column, so this selects the folder whose id equals
	 * value, and leaves the selection alone when none matches.
	 */
	public static void selectSpinnerItemByValue(Spinner spnr, long value) {
	    SimpleCursorAdapter adapter = (SimpleCursorAdapter) spnr.getAdapter();
	    for (int position = 0; position < adapter.getCount(); position++) {
	        if(adapter.getItemId(position) == value) {
	            spnr.setSelection(position);
	            return;
	        }
	    }
	}
	
 
    @Override
    public void onSaveInstanceState(Bundle state) {
        Gson gson = new Gson();
        // Saves what is on screen, not the stored note, so unsaved edits survive recreation.
        String render = gson.toJson(buildNoteInProgress(note));
        
        state.putString("note", render);        
    }
    @Override
    public void onRestoreInstanceState(Bundle state) {
    	if(state == null) {
    		return;
    	}
    	String json = state.getString("note");
    	if(json != null) {
	        Gson gson = new Gson();
	        CleverNote importNote = gson.fromJson(json, CleverNote.class);
	        
	        restoreNoteInProgress(importNote);
    	}
    }

    @Override
    public void onDestroy() {
        try {
            cursor.close(); 
        } catch (Exception e) { 
            // cursor may be missing or already closed
        }
        super.onDestroy();
    }


	@Override
	public void onClick(View view) {
		Log.d("delme", "" + view.getId());
		// The full-note button hides the text box with INVISIBLE, so it keeps its space in the
		// layout. The quick-note button shows it and gives it focus.
		if(view.getId() == R.id.bf) {
			findViewById(R.id.bf).setBackgroundColor(getResources().getColor(R.color.selblue));
			findViewById(R.id.bq).setBackgroundColor(getResources().getColor(R.color.grey));
			isPeek = false;
			mNoteContent.setVisibility(View.INVISIBLE);
		} 
		else {
			findViewById(R.id.bf).setBackgroundColor(getResources().getColor(R.color.grey));
			findViewById(R.id.bq).setBackgroundColor(getResources().getColor(R.color.selblue));
			
			isPeek = true;
			mNoteContent.setVisibility(View.VISIBLE);
			mNoteContent.requestFocus();
		}
		
		// Rebuilds the menu so onCreateOptionsMenu picks the icon for the new mode.
		invalidateOptionsMenu();
	}

	
}
