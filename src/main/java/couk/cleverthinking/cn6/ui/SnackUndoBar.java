/*
 * Wraps the material-design SnackBar in a fluent builder, where each setter stores one value and
 * returns the builder so calls can be chained. show then creates the bar from the stored activity,
 * message, button label and listener, and starts it.
 */
package couk.cleverthinking.cn6.ui;

import android.app.Activity;
import android.view.View;

import com.gc.materialdesign.widgets.SnackBar;

public class SnackUndoBar {

    public static class Builder {
        private Activity activity;
        private String message;
        private String button;
        private int duration;
        private View.OnClickListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setButton(String button) {
            this.button = button;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public void show() {
            System.out.println("cn6 l-" + listener);
            SnackBar snackbar = new SnackBar(activity, message, button, listener);
            // If setDuration was never called, duration is 0, and it is handed to the dismiss
            // timer unchanged.
            snackbar.setDismissTimer(duration);
            snackbar.show();
        }
    }
}
