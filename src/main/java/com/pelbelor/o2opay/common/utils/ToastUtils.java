/*
 * Shows messages in a custom toast_normal text view through one Toast kept in a static field. Each
 * call updates and re-shows that same toast instead of queuing a new one. The error helpers pass
 * fixed or given text with the short duration.
 */
package com.pelbelor.o2opay.common.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;

public class ToastUtils {

    private static Toast toast = null;

    public static void showNormalToast(Context context, String content, boolean longType) {
        // It is inflated with no parent, so its layout parameters are set by hand below.
        TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.toast_normal, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setText(content);

        if (toast == null) {
            // The toast is created with the first caller's context and kept for all later calls.
            toast = Toast.makeText(context, content, longType ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setView(textView);
        } else {
            toast.setView(textView);
            toast.setDuration(longType ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void showNetErrorToast(Context context) {
        showNormalToast(context, "网络连接失败,请稍后重试!", false);
    }

    public static void showDataErrorToast(Context context) {
        showNormalToast(context, "获取数据失败,请稍候重试!", false);
    }

    public static void showDataErrorToast(Context context,String errorNote) {
        showNormalToast(context, errorNote, false);
    }

}
