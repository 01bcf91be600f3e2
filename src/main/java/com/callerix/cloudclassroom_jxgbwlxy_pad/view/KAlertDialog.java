/*
 * Builds a modal dialog from a layout with a title, a message and yes/no buttons, sized to half
 * the screen width. The static factory creates it, each setter returns the same instance so calls
 * can chain, and show() and hide() display and dismiss it. Both buttons dismiss the dialog by
 * default until a caller replaces their listener.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.R;

public class KAlertDialog {
    private View inflate;
    private Dialog mDialog;

    private TextView tvTitle;
    private TextView tvContent;
    private Button btnYes;
    private Button btnNo;

    private KAlertDialog(Context context) {
        mDialog = new Dialog(context, R.style.alertDialog);
        // The findViewById lookups below search this inflated view, so it must be assigned before
        // them.
        inflate = View.inflate(context, R.layout.layout_dialog, null);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        btnYes = (Button) findViewById(R.id.btn_yes);
        btnNo = (Button) findViewById(R.id.btn_no);
        mDialog.setContentView(inflate);
        // A transparent window background leaves only the layout's own drawing visible around the
        // content.
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int displayWidth = dm.widthPixels;
        WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();
        // The cast truncates, so a 1081-pixel-wide display gives a width of 540.
        p.width = (int) (displayWidth * 0.5);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        };
        // Swallow the back key so the dialog can only be closed via its buttons
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        // Installed as a default; a later setYesListener or setNoListener call replaces it, so a
        // replacement must call hide() itself to close the dialog.
        setNoListener(listener);
        setYesListener(listener);

        // The edited width takes effect only once the params are written back here.
        mDialog.getWindow().setAttributes(p);
    }

    public static KAlertDialog build(Context context) {
        return new KAlertDialog(context);
    }

    public KAlertDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public KAlertDialog setMessage(String msg) {
        tvContent.setText(msg);
        return this;
    }

    /**
     * YES  NO  显示文字
     *
     * @param title
     */
    public KAlertDialog setTitleYes(String title) {
        btnYes.setText(title);
        return this;
    }

    public KAlertDialog setTitleNo(String title) {
        btnNo.setText(title);
        return this;
    }

    public KAlertDialog setYesListener(View.OnClickListener listener) {
        btnYes.setOnClickListener(listener);
        return this;
    }

    public KAlertDialog setNoListener(View.OnClickListener listener) {
        btnNo.setOnClickListener(listener);
        return this;
    }


    /**
     * Only touches outside the dialog are affected; the back key stays consumed by the key
     * listener.
     */
    public KAlertDialog setCancel(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public KAlertDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mDialog.setOnCancelListener(listener);
        return this;
    }

    /**
     * Searches only the inflated dialog layout, so ids from other layouts give null.
     */
    public View findViewById(int id) {
        return inflate.findViewById(id);
    }

    public void show() {
        mDialog.show();
    }

    /**
     * This calls dismiss rather than Dialog.hide, so the dialog is removed, not just made
     * invisible.
     */
    public void hide() {
        mDialog.dismiss();
    }
}
