/*
 * Lists MyLog's in-memory lines one per row, using the platform's simple list item, taking them
 * from MyLog.getLogArray when the screen is created.
 */
package couk.cleverthinking.mylog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Shows the lines MyLog holds in memory.
 */
public class LogListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loglist);
		setTitle(R.string.llist);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, MyLog.getLogArray()));
	}
}
