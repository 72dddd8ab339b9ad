/*
 * Shows one note passed in as a serialised AndroidNote and picks the view from the note's class
 * name. "CleverNote" gets a text or HTML view with a font-size/zoom seekbar panel, and "ImageNote"
 * gets a WebView showing an image file. The panel's save button writes the chosen size or zoom to
 * shared preferences, and every later view of the same kind reads those keys back, so the setting
 * carries across notes. onCreateOptionsMenu reads the note field that onCreateView sets, and trims
 * the menu by the note's editable and peek flags and its class.
 */
package couk.cleverthinking.cn6.ui;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import couk.cleverthinking.cn6.R;
import couk.cleverthinking.cn6.app.MyApp;
import couk.cleverthinking.cn6.app.Statics;
import couk.cleverthinking.cndb.AndroidNote;
import couk.cleverthinking.mylog.MyLog;

import java.io.File;
import java.io.FileNotFoundException;

public class ViewNoteFragment extends  Fragment {

	/**
	 * Argument keys: the serialised note, the background colour int and the image file name
	 * resolved against the database files directory.
	 */
	public static final String ARG_NOTE = "serialisedNote";
	public static final String ARG_COLOR_KEY = "fcolor";
	public static final String ARG_IMAGE_FILENAME = "src";
	/**
	 * Only used to build the root view's tag "noteview" + position, and it stays 0 unless set from
	 * outside.
	 */
	public int position;
	/**
	 * Last seekbar progress seen by the HTML zoom listener; comparing it with the new progress
	 * decides between zoomIn and zoomOut.
	 */
	private int previousZoom=0;
	/**
	 * The seekbar and its panel are fields so the button listeners created in doClevernoteFragment
	 * can reach them; the image path never sets them.
	 */
	SeekBar fontSeekbar;
	View seekbarPanel;
	protected AndroidNote note;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle args = getArguments();
		note = (AndroidNote) args.getSerializable(ARG_NOTE);

		MyLog.d("in ViewNoteFragment.onCreateView for " + note.getTitle());
		setHasOptionsMenu(true);
        // The class name is compared case-insensitively, so "clevernote" also takes the text/HTML
        // path.
        if("CleverNote".equalsIgnoreCase(note.getClassName()))
        {
    		return doClevernoteFragment(inflater, container, args);
        }  else
        {
        	// Only the image path declares FileNotFoundException, so the try covers just that
        	// branch; on failure the user gets a toast.
        	try {
				if("ImageNote".equalsIgnoreCase(note.getClassName()))
				{
		    		return doImagenoteFragment(inflater, container, args);
				} else
				{
					MyLog.e("[ONA329] unrecognised note class " + note.getClassName());
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(MyApp.getContext(), "Could not open note", Toast.LENGTH_SHORT).show();
			}

            // Reached for an unrecognised class or a caught file error, so the fragment then has
            // no view at all.
            return null;
        }

	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MyLog.d("in fragment com for note " + note.getTitle());
		// A read-only note loses edit, open-in-float and rename.
		if(!note.isEditable())
		{
			menu.removeItem(R.id.action_edit);
			menu.removeItem(R.id.action_open_in_float);
			menu.removeItem(R.id.action_rename);
		}
		// A non-peek note loses open-in-float and convert, so open-in-float survives only when the
		// note is both editable and a peek.
		if(!note.isPeek())
		{
			menu.removeItem(R.id.action_open_in_float);
			menu.removeItem(R.id.action_convert_to_fn);
		}
		if(note.getClassName().equalsIgnoreCase("ImageNote"))
		{
			menu.removeItem(R.id.action_fontsize);
		}
	}

	/**
	 * Builds the text/HTML note view: wires the panel buttons, applies the optional colour, then
	 * shows peeks as plain text with a font size and everything else as HTML with stepwise zoom.
	 */
	private View doClevernoteFragment(LayoutInflater inflater, ViewGroup container, Bundle args)
	{
		final View rootView = inflater.inflate(R.layout.fragment_viewnote, container,
				false);
		rootView.setTag("noteview" + position);
		final TextView tv = (TextView) rootView.findViewById(R.id.contentTextView);
		final WebView wv = (WebView) rootView.findViewById(R.id.contentWebView);

		seekbarPanel = rootView.findViewById(R.id.fontsizepanel);
	    Log.d("delme2", "in fragment oncreateview seekbarPanel = " + seekbarPanel);

		fontSeekbar = (SeekBar) rootView.findViewById(R.id.fontSize_sb);

		Button doneButton = (Button) rootView.findViewById(R.id.fontdone);
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hides the panel without saving anything, so the change lasts only for this view.
				seekbarPanel.setVisibility(View.GONE);  // just make him go away
			}
		});
		Button saveButton = (Button) rootView.findViewById(R.id.fontsave);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				seekbarPanel.setVisibility(View.GONE);
				// Peeks save the raw progress as "fontsize"; HTML notes save both the seekbar
				// position and the current WebView scale, which the HTML branch below restores.
				if(note.isPeek())
				{
					Statics.getPrefs().edit().putInt("fontsize", fontSeekbar.getProgress()).commit();
				} else
				{
					Statics.getPrefs().edit().putInt("seekbarpos", fontSeekbar.getProgress()).commit();
					Statics.getPrefs().edit().putFloat("webviewzoom", wv.getScale()).commit();
				}
			}
		});


		// "colourise" defaults to true; both gradient stops are the same colour, so the result is
		// a flat fill with rounded corners.
		if(Statics.getPrefs().getBoolean("colourise", true)) // get prefs...
		{
			GradientDrawable gd = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							args.getInt(ARG_COLOR_KEY),
							args.getInt(ARG_COLOR_KEY) });
			// Adds a nice rounded corner
			gd.setCornerRadius(10.0f);

			(rootView.findViewById(R.id.contentScrollView))
					.setBackgroundDrawable(gd);
		}
		String content = note.getContent();
		// Turns a null content into an empty string so the text view and the HTML concatenation
		// never show the word "null".
		if(content==null)
		{
			content = "";
		}
		if(note.isPeek())
		{
			tv.setVisibility(View.VISIBLE);
			// assume peek
			tv.setText(content);
			wv.setVisibility(View.GONE);
			if(Statics.getPrefs().getBoolean("colourise", true)){
				tv.setBackgroundColor(args.getInt(ARG_COLOR_KEY));
			}
			// The displayed size is progress + 5 sp, so the default 12 gives 17 sp and progress 0
			// still gives a readable 5 sp.
			int textSize=Statics.getPrefs().getInt("fontsize", 12);
			fontSeekbar.setProgress(textSize);
			fontSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					tv.setTextSize(progress+5);
				}
			});
			tv.setTextSize(textSize+5);
		} else {
			// a real WEBpage
			if(Statics.getPrefs().getBoolean("colourise", true)){
				wv.setBackgroundColor(args.getInt(ARG_COLOR_KEY));
			}
			wv.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
			// The content goes inside a bare body with a null base URL, so it renders as given
			// without relative resource loading.
			wv.loadDataWithBaseURL(null, "<html><body>" + content + "</body></html>", "text/html", "utf-8", null);
			wv.getSettings().setBuiltInZoomControls(true);
			// restore the zoom stored by the save button
			if(Statics.getPrefs().contains("webviewzoom"))
			{
			    try
			    {
				    // getScale returns a factor such as 1.5, while setInitialScale takes a
				    // percentage, so 1.5 becomes 150; the cast truncates any fraction.
				    int defScale = (int) (100.0 *
				    		Statics.getPrefs().getFloat("webviewzoom", 1.0f));
				    wv.setInitialScale(defScale);
			    } catch (ClassCastException e)  // it was stored as something else
			    {
			    	// A ClassCastException means the key holds a non-float; removing it stops
			    	// every later HTML view from hitting the same error.
			    	Statics.getPrefs().edit().remove("webviewzoom").commit();
			    }
			}
			// Defaults to position 4 on a 0 to 12 range.
			fontSeekbar.setProgress(Statics.getPrefs().getInt("seekbarpos", 4));
			fontSeekbar.setMax(12);
			previousZoom = fontSeekbar.getProgress(); // steps count from the restored position
			fontSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					MyLog.d("prev = " + previousZoom + " prog=" + progress);
					// Each callback zooms at most one step whatever the jump, so a move from 4
					// straight to 7 in one callback gives a single zoomIn; equal progress does
					// nothing.
					if(progress>previousZoom)
					{
						wv.zoomIn();
					}
					if(progress<previousZoom)
					{
						wv.zoomOut();
					}
					MyLog.d("wc getscale = " + wv.getScale());
					// Store the new progress so the next callback compares against it.
					previousZoom = progress;
				}
			});
		}
		return rootView;
	}
	/**
	 * Builds the image view: resolves the "src" argument against the database files directory and,
	 * if the file exists, loads a small HTML page showing it in a zoomable WebView.
	 */
	private View doImagenoteFragment(LayoutInflater inflater, ViewGroup container, Bundle args) throws FileNotFoundException
	{
		final View rootView = inflater.inflate(R.layout.fragment_view_imagenote_webview, container,
				false);
		rootView.setTag("noteview" + position);
		Log.d("delme2", "in image fragment oncreateview seekbarPanel = " + seekbarPanel);

			File imagePath = new File(MyApp.globals.dbs.filesDir,
					args.getString(ARG_IMAGE_FILENAME));
			if(imagePath.exists())
			{
			    WebView imageWebView = (WebView) rootView.findViewById(R.id.imageView1);
			    imageWebView.getSettings().setBuiltInZoomControls(true);
			    imageWebView.getSettings().setDisplayZoomControls(true);
			    // Only the bare file name goes into src; the base URL on the next line supplies
			    // the directory.
			    String html = "<html><center><img src='" + imagePath.getName() + "'></html>";
			    // the base URL lets the relative img src resolve to the file
			    imageWebView.loadDataWithBaseURL("file://" + imagePath.getAbsolutePath() , html , "text/html", "utf-8", "");
			} else
			{
				// A missing file is only logged, and the inflated layout is still returned with
				// nothing loaded.
				MyLog.e("[ONA462] Cannot find image src " + args.getString(ARG_IMAGE_FILENAME) + " in " +
			            MyApp.globals.dbs.filesDir);
			}
	
		return rootView;
	}

}
