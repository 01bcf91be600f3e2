/*
 * Builds a styled dialog from one inflated layout with a title, a message and two buttons. The
 * Builder only stores strings and listeners. create() makes the dialog, fills the views and wires
 * each button to its listener with the matching DialogInterface constant.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.R;

/**
 * 提示对话框：标题、内容和两个按钮。按钮的监听收到 BUTTON_POSITIVE / BUTTON_NEGATIVE，
 * 由监听自己关闭对话框。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.custom_dialog);
	}

	/**
	 * Setters may run in any order and be repeated, and the last value wins. Only values set
	 * before create() reach a dialog; later calls affect only the next create().
	 */
	public static class Builder {
		private Context context;
		private String title, message, positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * The int overloads take string resource ids and resolve them at once through the
		 * builder's context.
		 */
		public Builder setTitle(int title) {
			return setTitle(context.getString(title));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getString(message));
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			positiveText = context.getString(text);
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			negativeText = context.getString(text);
			negativeListener = listener;
			return this;
		}

		/**
		 * Each call makes a new dialog and a new layout, so one builder can produce several
		 * dialogs. An unset title or message goes to setText as null and shows as empty text.
		 */
		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context);
			// 带父布局解析，保留根布局的宽度
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, new FrameLayout(context), false);
			((TextView) layout.findViewById(R.id.tv_dialog_title)).setText(title);
			((TextView) layout.findViewById(R.id.tv_dialog_message)).setText(message);
			setButton(dialog, (TextView) layout.findViewById(R.id.btn_positive), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (TextView) layout.findViewById(R.id.btn_negative), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			// The params made during inflation carry the root's size from the layout file, and
			// passing them keeps that size in the dialog window.
			dialog.setContentView(layout, layout.getLayoutParams());
			return dialog;
		}

		/**
		 * The listener is captured when create() runs. A click on btn_negative, for example, calls
		 * listener.onClick(dialog, BUTTON_NEGATIVE).
		 */
		private void setButton(final CustomDialog dialog, TextView button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
