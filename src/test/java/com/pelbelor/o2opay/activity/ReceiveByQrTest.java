/*
 * Covers receiving money by QR code. PosQRCodeActivity shows the merchant's fixed code, and its
 * scanner path needs a settled store. SmsKActivity's WeChat and Alipay tabs either create an
 * unpaid order shown as a code or open the scanner with the amount. showsQrCode checks that an
 * ImageView holds a bitmap of non-zero width. assertScanner checks the CaptureActivity component
 * and its amount, type and remarks extras. The tests run in Robolectric's native graphics mode.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.client.android.CaptureActivity;
import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import backend.User;

/** 扫码收款 (B2): the merchant's fixed code, WeChat/Alipay codes for an amount, and the scanner */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiveByQrTest extends AppTestBase {

    /**
     * Returns false instead of failing while no drawable is set yet, so waitFor can poll it; a
     * drawable that is not a BitmapDrawable would throw on the cast.
     */
    private static boolean showsQrCode(Activity screen, int id) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) view(screen, id)).getDrawable();
        Bitmap bitmap = drawable == null ? null : drawable.getBitmap();
        return bitmap != null && bitmap.getWidth() > 0;
    }

    /**
     * type is read with default 0, so a missing extra reads as 0 and cannot match the 1 or 2 the
     * tests pass.
     */
    private static void assertScanner(Intent scan, String amount, int type, String remarks) {
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(amount, scan.getStringExtra("amount"));
        assertEquals(type, scan.getIntExtra("type", 0));
        assertEquals(remarks, scan.getStringExtra("remarks"));
    }

    @Test
    public void fixedCodeIsShownAndScanningNeedsAStore() {
        signIn(newUser());
        PosQRCodeActivity screen = launch(PosQRCodeActivity.class);
        waitFor(() -> showsQrCode(screen, R.id.img_myQRCode));
        // A new user has no store status, so the scan entry is refused with a toast and no screen
        // starts.
        screen.toSmq(null);
        assertEquals("未店铺入驻,请先店铺入驻!", latestToast());
    }

    @Test
    public void storeOwnerScansThePayersCode() {
        User user = newUser();
        // Setting storeStatus to "10" is what lets toSmq go on to SmqsKActivity in this test.
        user.storeStatus = "10";
        signIn(user);
        PosQRCodeActivity pos = launch(PosQRCodeActivity.class);
        pos.toSmq(null);
        Intent smq = shadowOf(pos).getNextStartedActivity();
        assertEquals(SmqsKActivity.class.getName(), smq.getComponent().getClassName());

        SmqsKActivity screen = launch(SmqsKActivity.class, smq);
        later();
        screen.topay(null);
        // The first tap with no amount is refused; the second, after typing, must pass amount
        // "30", type 1 and the remark through unchanged.
        assertEquals("金额不能为空!", latestToast());
        type(screen, R.id.txt_skje_1, "30");
        type(screen, R.id.et_remark_1, "桌号5");
        later();
        screen.topay(null);
        assertScanner(shadowOf(screen).getNextStartedActivity(), "30", 1, "桌号5");
    }

    @Test
    public void wechatAndAlipayCodesAreUnpaidOrdersOfTheAmount() {
        User user = signIn(newUser());
        SmsKActivity screen = launch(SmsKActivity.class);
        type(screen, R.id.txt_skje_1, "25");
        // The remark mixes spaces, & and +, so the check below shows it reaches the order record
        // unaltered.
        type(screen, R.id.et_remark_1, "午餐 A&B+1");
        screen.toWxQrcode(null);
        Intent code = waitForStart(screen);
        assertEquals(SKQRCodeActivity.class.getName(), code.getComponent().getClassName());
        // The newest record on the user is taken as the order toWxQrcode created; its amount is
        // stored with two decimals, so 25 becomes 25.00.
        Map<String, Object> order = user.records.get(user.records.size() - 1);
        assertEquals("午餐 A&B+1 微信 25.00 待支付",
                order.get("remarks") + " " + order.get("type") + " " + order.get("amount") + " " + order.get("status"));
        assertTrue(showsQrCode(launch(SKQRCodeActivity.class, code), R.id.img));

        later();
        // Tapping the view tagged 102 switches to the Alipay tab, which has its own amount field
        // txt_skje_2.
        screen.categoryClick(screen.getWindow().getDecorView().findViewWithTag("102"));
        assertEquals("支付宝", text(screen, R.id.txt_m_title));
        type(screen, R.id.txt_skje_2, "40");
        later();
        screen.toAliQrcode(null);
        assertEquals(SKQRCodeActivity.class.getName(), waitForStart(screen).getComponent().getClassName());
        order = user.records.get(user.records.size() - 1);
        assertEquals("支付宝 40.00", order.get("type") + " " + order.get("amount"));
    }

    @Test
    public void scanButtonsOpenTheScannerWithTheAmountAndAmountIsRequired() {
        signIn(newUser());
        SmsKActivity screen = launch(SmsKActivity.class);
        // Same empty-amount check as the store path; when no remark is typed, remarks arrive as an
        // empty string and not null.
        screen.toWxpay(null);
        assertEquals("金额不能为空!", latestToast());
        type(screen, R.id.txt_skje_1, "18");
        later();
        screen.toWxpay(null);
        assertScanner(shadowOf(screen).getNextStartedActivity(), "18", 1, "");
        type(screen, R.id.txt_skje_2, "19");
        type(screen, R.id.et_remark_2, "水果");
        later();
        screen.toAlipay(null);
        assertScanner(shadowOf(screen).getNextStartedActivity(), "19", 2, "水果");
    }
}
