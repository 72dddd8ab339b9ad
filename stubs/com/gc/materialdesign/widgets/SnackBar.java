// Stands in for MaterialDesign's com.gc.materialdesign.widgets.SnackBar (not served): a bar shown over the
// activity's content with a message and, when given, a button. Pressing the button dismisses the bar and
// calls the listener with the button (a FrameLayout, not a TextView: the undo); when the dismiss timer runs
// out the bar goes and the listener is called once with a TextView reading "expired".
package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SnackBar {

	private final Activity activity;
	private final View.OnClickListener onClickListener;
	private final LinearLayout bar;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int dismissTimer = 3500;

	private final Runnable expire = new Runnable() {
		@Override
		public void run() {
			dismiss();
			if (onClickListener != null) {
				TextView expired = new TextView(activity);
				expired.setText("expired");
				onClickListener.onClick(expired);
			}
		}
	};

	public SnackBar(Activity activity, String text, String buttonText, View.OnClickListener onClickListener) {
		this.activity = activity;
		this.onClickListener = onClickListener;
		bar = new LinearLayout(activity);
		bar.setBackgroundColor(Color.parseColor("#333333"));
		bar.setGravity(Gravity.CENTER_VERTICAL);
		TextView message = new TextView(activity);
		message.setText(text);
		message.setTextColor(Color.WHITE);
		message.setPadding(24, 24, 24, 24);
		bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		if (buttonText != null) {
			FrameLayout button = new FrameLayout(activity);
			TextView label = new TextView(activity);
			label.setText(buttonText);
			label.setTextColor(Color.parseColor("#1E88E5"));
			label.setPadding(24, 24, 24, 24);
			button.addView(label);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (SnackBar.this.onClickListener != null) {
						SnackBar.this.onClickListener.onClick(v);
					}
				}
			});
			bar.addView(button);
		}
	}

	public void setDismissTimer(int time) {
		dismissTimer = time;
	}

	public void show() {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		if (dismissTimer > 0) {
			handler.postDelayed(expire, dismissTimer);
		}
	}

	public void dismiss() {
		handler.removeCallbacks(expire);
		if (bar.getParent() != null) {
			((ViewGroup) bar.getParent()).removeView(bar);
		}
	}
}
