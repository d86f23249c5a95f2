/*
 * Tests sharing the invite link and the face-to-face QR screen. The share test registers the
 * package com.tencent.mm with Robolectric's package manager, waits for the screen's share data and
 * picks the first item of the four-item share panel. It then checks the ACTION_SEND Intent aimed
 * at that package. The QR test follows toSpread to FaceToFActivity and waits for the QR image.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ImageView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.User;

/** A16 share the promotion link, A18 face-to-face QR */
public class PromotionActivityTest extends AppTestBase {

    /**
     * The screen looks for the package com.tencent.mm; registering it with Robolectric's package
     * manager lets the share go to it.
     */
    private static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    @Test
    public void shareHandsTheInviteLinkToWeChat() {
        installWeChat();
        User user = signIn(newUser());
        PromotionActivity promotion = launch(PromotionActivity.class);
        // toShare reads this field, so the share is opened only after it has been loaded.
        waitFor(() -> ReflectionHelpers.getField(promotion, "wxAppSecret") != null); // the share texts, kept last
        promotion.toShare(null);
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        // Four share targets; item 0 is the one aimed at the registered package.
        assertEquals(4, panel.getListView().getCount());
        shadowOf(panel).clickOnItem(0); // 微信
        Intent share = waitForStart(promotion);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mm", share.getPackage());
        assertEquals("邀请您注册", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the end is checked: the invite code, a line break, then the invite URL with the
        // same code as its parameter.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "邀请码:" + user.inviteCode + "\n" + backend.baseUrl() + "restful/user/invite?inviteCode=" + user.inviteCode));
    }

    @Test
    public void faceToFaceShowsThePersonalQrCode() {
        signIn(newUser());
        PromotionActivity promotion = launch(PromotionActivity.class);
        promotion.toSpread(null);
        Intent next = waitForStart(promotion);
        assertEquals(FaceToFActivity.class.getName(), next.getComponent().getClassName());
        FaceToFActivity qr = launch(FaceToFActivity.class, next);
        // Done once the QR image has been set on the view.
        waitFor(() -> ((ImageView) view(qr, R.id.img_myQRCode)).getDrawable() != null);
    }
}
