/*
 * Starts LaunchActivity and builds MainActivity from the intent it started. It then runs the main
 * looper for a while so the lists can fill, and prints the action bar title and the rows of three
 * lists. print visits each adapter row, and texts collects that row's visible text depth-first
 * into one line.
 */
package couk.cleverthinking;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import couk.cleverthinking.cn6.R;
import couk.cleverthinking.cn6.app.LaunchActivity;
import couk.cleverthinking.cn6.ui.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: does the launcher's part under Robolectric, follows LaunchActivity to
 * MainActivity and prints what the main screen shows. Run it with
 * mvn -B -ntp -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Building MainActivity from this intent gives it the same action and extras that
        // LaunchActivity set.
        Intent next = shadowOf(launch).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Fifty rounds of 20 ms give the loaders about a second. Each idle runs the callbacks they
        // have posted to the main thread so far.
        for (int i = 0; i < 50; i++) { // the lists fill from loaders off the main thread
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen: " + main.getActionBar().getTitle());
        print("Folders", (ListView) main.findViewById(R.id.left_drawer_list_folder));
        print("Virtual folders", (ListView) main.findViewById(R.id.left_drawer_list_vfolder));
        print("Notes", (ListView) main.findViewById(R.id.notes_in_folder_lv));
    }

    private static void print(String label, ListView list) {
        System.out.println(label + ":");
        ListAdapter a = list.getAdapter();
        // When a list has no adapter, only its label is printed.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            StringBuilder line = new StringBuilder();
            texts(a.getView(i, null, list), line);
            System.out.println("  -" + line);
        }
    }

    private static void texts(View v, StringBuilder line) {
        // A TextView is checked first because it is not a ViewGroup. Hidden TextViews add nothing,
        // and groups are walked child by child in order.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            line.append(' ').append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), line);
            }
        }
    }
}
