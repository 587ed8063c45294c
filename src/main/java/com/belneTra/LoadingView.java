/*
 * A modal spinner dialog built in code instead of from a layout. The constructor makes it
 * uncancellable, and onCreate builds a white horizontal bar holding a ProgressBar and a TextView.
 * setMessage may be called at any time: the text is kept in message until the TextView exists,
 * then written to both.
 */
package com.belneTra;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading view shown while a request runs (login, lists, downloads): a spinner with one line
 * of text. It cannot be cancelled by the user; its owner hides it when the reply arrives.
 */
public class LoadingView extends Dialog {

	/**
	 * Last text set. onCreate copies it into the new TextView.
	 */
	String message = "";
	/**
	 * Null until onCreate builds the content.
	 */
	TextView messageView = null;

	public LoadingView(Context context) {
		super(context);
		setCancelable(false);
	}

	/**
	 * Works before and after show: the text is kept and applied when the view exists.
	 */
	public void setMessage(String text) {
		message = text;
		if (messageView != null) {
			messageView.setText(text);
		}
	}

	public void hideLoading() {
		if (isShowing()) {
			dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Makes the window transparent, so only the white layout shows and not the default dialog
		// frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		// This is 16 density-independent pixels, so a density 2.0 screen gets 32 px.
		int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);

		ProgressBar spinner = new ProgressBar(getContext());
		spinner.setIndeterminate(true);
		layout.addView(spinner);

		messageView = new TextView(getContext());
		messageView.setTextColor(Color.BLACK);
		messageView.setPadding(pad, 0, 0, 0);
		messageView.setText(message);
		layout.addView(messageView);

		setContentView(layout);
	}
}
