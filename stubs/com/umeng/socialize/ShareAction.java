// Stand-in for the Umeng social share SDK's com.umeng.socialize.ShareAction (not served by any registry).
// open() shows the share board; a picked platform whose client is not installed (or not configured)
// gets a toast, an installed client is handed the text and link through a plain ACTION_SEND intent.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 分享面板
 */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private String text;
    private String title;
    private String targetUrl;
    private UMImage media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    /**
     * The image is stored here but share() never puts it into the intent, so only the title, text
     * and link reach the target app; Umeng's real ShareAction sends the image to the platform as
     * well.
     */
    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = displayList[i].getShowWord();
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(displayList[which]);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void share(SHARE_MEDIA platform) {
        if (!isInstalled(platform.getPackageName())) {
            Toast.makeText(activity, "未安装" + platform.getShowWord() + "客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!PlatformConfig.isConfigured(platform)) {
            Toast.makeText(activity, platform.getShowWord() + "分享未配置", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // WEIXIN and WEIXIN_CIRCLE both map to the WeChat package, so they send the same intent,
        // and this stub cannot post to Moments the way Umeng's WeChat path does.
        intent.setPackage(platform.getPackageName());
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, join(text, targetUrl));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String join(String text, String url) {
        if (text == null) {
            return url;
        }
        return url == null ? text : text + "\n" + url;
    }
}
