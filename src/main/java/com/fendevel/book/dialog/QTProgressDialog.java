/*
 * Wraps an AlertDialog that is created and shown by the constructor, then given a custom layout
 * with a transparent background, a fixed width and a single text label. setMessage changes that
 * label and dismiss closes the dialog. If the activity is already finishing, no dialog is built,
 * both fields stay null, and every later call does nothing.
 */
package com.fendevel.book.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.fendevel.book.R;

import org.xutils.common.util.DensityUtil;

public class QTProgressDialog {

    private AlertDialog mAlertDialog;
    private TextView mMessage;

    public QTProgressDialog(Activity activity) {
        // mAlertDialog is always null in a new instance, so the real check is isFinishing; showing
        // a dialog on a finishing activity is skipped.
        if (mAlertDialog == null && !activity.isFinishing()) {
            mAlertDialog = new AlertDialog.Builder(activity).create();
            mAlertDialog.setCanceledOnTouchOutside(false);
            // The custom content is set after show, so the dialog's own content setup, which runs
            // when it is first shown, does not replace the custom layout.
            mAlertDialog.show();
            initView(activity);
        }
    }

    private void initView(Context context) {
        Window window = mAlertDialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        // Width is 300dp converted to pixels; height follows the content.
        window.setLayout(DensityUtil.dip2px(300), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.view_dialog_progress);

        mMessage = window.findViewById(R.id.tv_dialog_info);
    }

    public void setMessage(String message) {
        if (mMessage != null) {
            mMessage.setText(message);
            // Null or empty hides the label; other text shows it again.
            if (message == null || message.length() == 0) {
                mMessage.setVisibility(View.GONE);
            } else {
                mMessage.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Unlike the String overload, this one never changes visibility, so a label hidden earlier
     * stays hidden. A String argument binds to the other overload.
     */
    public void setMessage(CharSequence message) {
        if (mMessage != null) {
            mMessage.setText(message);
        }
    }

      /**
     * Dismiss the progress dialog
     */
    public void dismiss() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

}
