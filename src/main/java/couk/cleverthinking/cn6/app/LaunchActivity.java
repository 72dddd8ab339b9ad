package couk.cleverthinking.cn6.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import couk.cleverthinking.cn6.ui.MainActivity;

/**
 * resets globals and hands over to MainActivity.
 */
public class LaunchActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// this is where the app begins!
		MyApp.globals.reset();
		Intent mainIntent = new Intent(this, MainActivity.class);
		startActivity(mainIntent);
		finish();
	}

}
