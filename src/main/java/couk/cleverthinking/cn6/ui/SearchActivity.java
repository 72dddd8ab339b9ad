/*
 * Shows a search form whose button runs processForm, which passes the text to the database search,
 * returns the long result to the caller as the searchfid extra with RESULT_OK, then finishes.
 */
package couk.cleverthinking.cn6.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import couk.cleverthinking.cn6.R;
import couk.cleverthinking.cn6.app.MyApp;

public class SearchActivity extends Activity {

	long fid;
	private EditText searchText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		searchText = (EditText) this.findViewById(R.id.searchText);
		this.findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				processForm();
				
			}
		});
	}
	
	public void processForm()
	{
		String search = searchText.getText().toString();
		fid = MyApp.globals.dbs.search(search);
		// A result of 0 means no hits: the user sees a toast, but the result is still sent with
		// searchfid 0.
		if (fid == 0)
		{
			Toast.makeText(this, this.getString(R.string.nohits), Toast.LENGTH_SHORT).show();
		}
		Intent intent = new Intent();
		intent.putExtra("searchfid", fid);
		setResult(RESULT_OK, intent);
		this.finish();
	}

}
