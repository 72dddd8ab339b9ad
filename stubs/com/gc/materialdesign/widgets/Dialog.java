// Stands in for MaterialDesign's com.gc.materialdesign.widgets.Dialog (not served): a dialog with a title,
// a message and ACCEPT / CANCEL buttons that call the listeners set for them.
package com.gc.materialdesign.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Dialog extends android.app.Dialog {

	private final String title;
	private final String message;
	private View.OnClickListener onAcceptButtonClickListener;
	private View.OnClickListener onCancelButtonClickListener;

	public Dialog(Context context, String title, String message) {
		super(context);
		this.title = title;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(title);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 32, 32, 32);
		TextView messageView = new TextView(getContext());
		messageView.setText(message);
		layout.addView(messageView);
		LinearLayout buttons = new LinearLayout(getContext());
		Button cancel = new Button(getContext());
		cancel.setText("CANCEL");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCancelButtonClickListener != null) {
					onCancelButtonClickListener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
		buttons.addView(cancel);
		Button accept = new Button(getContext());
		accept.setText("ACCEPT");
		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a listener set, this stub only calls it and leaves the dialog open, so the
				// listener must dismiss it; MaterialDesign's Dialog dismisses first and then calls
				// the listener.
				if (onAcceptButtonClickListener != null) {
					onAcceptButtonClickListener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
		buttons.addView(accept);
		layout.addView(buttons);
		setContentView(layout);
	}

	public void setOnAcceptButtonClickListener(View.OnClickListener onAcceptButtonClickListener) {
		this.onAcceptButtonClickListener = onAcceptButtonClickListener;
	}

	public void setOnCancelButtonClickListener(View.OnClickListener onCancelButtonClickListener) {
		this.onCancelButtonClickListener = onCancelButtonClickListener;
	}
}
