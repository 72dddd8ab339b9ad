/*
 * Edits a note's HTML in a JavaScript page loaded from the app's assets. The content from the
 * intent is kept in a JavascriptObject, which the page reads and writes through the
 * "injectedObject" bridge. Saving takes two steps: doSavePart1 runs the page's doClosingView(),
 * and the page can call callDoSavePart2, which runs doSavePart2 on the UI thread. doSavePart2
 * stores the content, renames the note if its title changed and finishes with result code 223. The
 * remove menu item discards the changes instead.
 */
package couk.cleverthinking.cn6.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import couk.cleverthinking.cn6.R;
import couk.cleverthinking.cn6.app.MyApp;
import couk.cleverthinking.mylog.MyLog;

public class WebviewEditorActivity extends Activity {
	
    WebView webView;
	/**
	 * Note id from the "NID" extra; it is used for the content update and the rename, and is
	 * echoed back in the result intent.
	 */
	private long nid;
	private JavascriptObject javascriptObject;
	private EditText title;
	/**
	 * Title passed in by the caller; doSavePart2 renames the note only when the edited title
	 * differs from it, or when it is null.
	 */
	private String originalTitle = null;
 
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 
		// Any setup failure is logged and swallowed, so the activity stays open even if the page
		// never loaded.
		try {
			javascriptObject = new JavascriptObject();
			javascriptObject.setWebviewEditorActivity(this);
			// Must run before the page loads so the page's first getText sees the note content
			// rather than the placeholder.
			javascriptObject.setText(getIntent().getExtras().getString("content"));

			nid = getIntent().getExtras().getLong("NID");
			originalTitle = getIntent().getExtras().getString("title");
			setContentView(R.layout.activity_webview_activity1);
		 
			webView = (WebView) findViewById(R.id.webView1);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.setWebChromeClient(new WebChromeClient());
			 
			webView.addJavascriptInterface(javascriptObject, "injectedObject");  // has to match the name used by the page's JS
			webView.loadUrl("file:///android_asset/web/cnw4/editpopupAmin.html");
			webView.requestFocus(View.FOCUS_DOWN|View.FOCUS_UP);
			webView.getSettings().setLightTouchEnabled(true);
			webView.setFocusable(true);
		} catch (Exception e)
		{
			MyLog.w("[WEA72] onCreate caught an exception " + e);
			e.printStackTrace();
		}
	}
	@Override
	public void onBackPressed() {
		// Back does not finish directly; it starts the two-step save, so the activity closes only
		// once doSavePart2 runs.
		doSavePart1();
	}
	public void doSavePart1() {
		 
		webView.loadUrl("javascript:doClosingView()");
	}
	public void doSavePart2() {
		 Intent returnIntent = new Intent();
		 // The object is null only after the remove action, and then no content is stored and no
		 // saved toast is shown.
		 if(javascriptObject!=null)
		 {
			 String content = javascriptObject.getText();
			 MyApp.globals.updateNoteContent(nid, content);
			 Toast.makeText(this, getResources().getString(R.string.toast_saved), Toast.LENGTH_SHORT).show();
			 returnIntent.putExtra("content", content);
		 }
		 returnIntent.putExtra("NID", nid);
		 if(title!=null)
		 {
			 if(originalTitle==null || !originalTitle.equals(title.getText().toString() ))
			 {
				 // The rename uses the edited text as the new title.
				 MyApp.globals.doRenameNote(nid,
						 title.getText().toString(), 0);
				 returnIntent.putExtra("title", title.getText().toString() );
			 }
		 }
		 // The result carries NID, plus content and title when they were saved or changed.
		 setResult(223, returnIntent);
		 finish();
	}
	
	@Override
	public void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		MyLog.e("in onRestoreInstanceState " + state.getString("content"));
		javascriptObject.setText(state.getString("content"));
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Keeps the bridge text across recreation; onRestoreInstanceState pushes it back into the
		// object.
		state.putString("content", javascriptObject.getText());
		MyLog.e("saving " + javascriptObject.getText() + " in onRestoreInstanceState");

	}
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webvieweditor_activity, menu);
		return true;
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case  R.id.action_navigation_accept:
			doSavePart1();
			return true;
		case  R.id.action_remove:
			// Nulling the object makes any later doSavePart2 skip the content update.
			javascriptObject=null;
			 Toast.makeText(this, getResources().getString(R.string.toast_notsaved), Toast.LENGTH_SHORT).show();
			finish();
			return true;
		default:
			return false;
		}
	}
	 
 
	// bridge between the editor page's JS and this activity
	class JavascriptObject  {
		/**
		 * Placeholder that onCreate replaces with the intent content.
		 */
		private String text="initial text in JavascriptObject";

		public boolean isUptoDate = false;
		private WebviewEditorActivity parent;

		public void setWebviewEditorActivity(WebviewEditorActivity parent) {
			this.parent = parent;
		}
		public JavascriptObject() {
		}
		@JavascriptInterface
		public String getText() {
			return text;
		}

		@JavascriptInterface
		public void setText(String text) {
			// A null or empty text is stored as three line breaks, so the page never receives an
			// empty string.
			this.text = (text==null || text.length()==0)?"<br/><br/><br/>" : text;
		}
		@JavascriptInterface
		public void callDoSavePart2() {
			// the page calls in on the JavaBridge thread; the toast and finish need the UI thread
			parent.runOnUiThread(new Runnable() { public void run() { parent.doSavePart2(); } });
		}
	}
}
