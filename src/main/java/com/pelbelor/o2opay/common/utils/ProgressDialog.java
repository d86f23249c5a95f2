/*
 * Builds a centred loading dialog from common_progress_dialog and starts its image's frame
 * animation once the window gains focus. Both factories create a new instance, store it in the
 * static proDialog and turn off dismissal by touching outside. show also displays the dialog,
 * while createDialog leaves showing to the caller. The static field is shared by all instances and
 * holds the dialog a factory built most recently.
 */
package com.pelbelor.o2opay.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelor.o2opay.R;

public class ProgressDialog extends Dialog {

    private static ProgressDialog proDialog = null;

    public ProgressDialog(Context context) {
        super(context);
    }

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static ProgressDialog createDialog(Context context) {

        proDialog = new ProgressDialog(context, R.style.progress_dialog);
        proDialog.setContentView(R.layout.common_progress_dialog);
        proDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        proDialog.setCanceledOnTouchOutside(false);
        return proDialog;
    }

    public static ProgressDialog show(Context context) {

        // A null context yields null instead of a dialog, so callers must check the return value.
        if (context == null) {
            return null;
        }
        proDialog = new ProgressDialog(context, R.style.progress_dialog);
        proDialog.setContentView(R.layout.common_progress_dialog);
        proDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        proDialog.setCanceledOnTouchOutside(false);
        proDialog.show();
        return proDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // The check reads the shared static field, not this dialog, so the animation only runs
        // after some factory has been called.
        if (proDialog == null) {
            return;
        }
        ImageView imageView = (ImageView) findViewById(R.id.img_loading);
        // The background of img_loading must be an AnimationDrawable. Starting it here waits until
        // the view is attached to a focused window.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
    }

    /**
     * [Summary] setTitile 标题
     *
     * @param strTitle strTitle
     * @return ProgressDialog
     */
    public ProgressDialog setTitile(String strTitle) {
        return proDialog;
    }

    /**
     * [Summary] setMessage 提示内容
     *
     * @param strMessage strMessage
     * @return ProgressDialog
     */
    public ProgressDialog setMessage(String strMessage) {
        // findViewById returns null until a content view is set, and in that case the text is left
        // unchanged.
        TextView msgTxt = (TextView) findViewById(R.id.txt_msg);
        if (msgTxt != null) {
            msgTxt.setText(strMessage);
        }
        return this;
    }

    /**
     * 更新提示消息
     */
    public void updateMessage(ProgressDialog proDialog, String strMessage) {

        // Acts on the dialog passed in, not on this one, and does nothing unless that dialog is
        // showing.
        if (proDialog == null || !proDialog.isShowing()) {
            return;
        }
        TextView msgTxt = (TextView) proDialog.findViewById(R.id.txt_msg);
        if (msgTxt != null) {
            msgTxt.setText(strMessage);
        }
    }
}
