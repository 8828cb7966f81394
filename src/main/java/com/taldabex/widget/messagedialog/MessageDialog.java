/*
 * Builds a white dialog in code with the platform title bar turned off. It holds a bold title
 * preset to 提示, a message line, and a row of two equal-width buttons that share a listener which
 * only dismisses. Callers set the text through setTitle and setMessage, and use the button getters
 * to replace those listeners. The second constructor skips all of this and shows the caller's
 * view, so every field stays null in that dialog.
 */
package com.taldabex.widget.messagedialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 
 * Describe: 消息对话框. A title, a message and two buttons (取消, 确定); both buttons dismiss the
 * dialog until the caller gives them its own listener. Or, with a content view, that view alone.
 */
public class MessageDialog extends Dialog {

	private TextView titleView;
	private TextView messageView;
	private Button okButton;
	private Button cancelButton;

	public MessageDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// Spacing is in dp, converted to pixels by dp(); the 280 dp minimum width keeps a short
		// message from shrinking the dialog.
		root.setPadding(dp(20), dp(16), dp(20), dp(12));
		root.setMinimumWidth(dp(280));

		titleView = new TextView(context);
		titleView.setText("提示");
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		root.addView(titleView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		messageView = new TextView(context);
		messageView.setTextColor(Color.DKGRAY);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		messageView.setPadding(0, dp(12), 0, dp(16));
		root.addView(messageView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.END);
		cancelButton = new Button(context);
		cancelButton.setText("取消");
		okButton = new Button(context);
		okButton.setText("确定");
		// One listener serves both buttons. A caller's setOnClickListener on either button
		// replaces it, and that button then dismisses only if the caller's code does so.
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		cancelButton.setOnClickListener(dismiss);
		okButton.setOnClickListener(dismiss);
		// Width 0 with weight 1 on each button splits the row evenly between them.
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(okButton, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	/**
	 * A dialog showing only contentView; the caller wires its views.
	 */
	public MessageDialog(Context context, View contentView) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(contentView);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// In a dialog built from a content view titleView is null, so only the window title is
		// set, and FEATURE_NO_TITLE hides it.
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public String getMessage() {
		return messageView.getText().toString();
	}

	public Button getOkButton() {
		return okButton;
	}

	public Button getCancelButton() {
		return cancelButton;
	}

	/**
	 * true hides the cancel button, leaving only 确定.
	 */
	public void setCancelButtonGone(boolean gone) {
		// GONE drops cancel from the layout, so 确定, the only weighted child left, takes the whole
		// row.
		cancelButton.setVisibility(gone ? View.GONE : View.VISIBLE);
	}

	/**
	 * The cast truncates: 20 dp at density 1.33 gives 26.6, which becomes 26 px.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getContext().getResources().getDisplayMetrics());
	}
}
