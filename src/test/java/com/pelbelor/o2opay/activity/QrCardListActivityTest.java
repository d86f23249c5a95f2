/*
 * Runs the QR business-card flow under Robolectric. A signed-in user goes from the promotion
 * screen to the template list, taps the second card of the first row, and the card screen then
 * saves its QR image. The save is checked through the last media-scanner broadcast: its file must
 * sit in an O2OPay folder under the public Pictures directory and must not be empty. A second test
 * makes the template endpoint return an unparseable body and expects an error toast and no adapter
 * on the list.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A17 QR business card: pick a template, view the card, save it to the gallery */
public class QrCardListActivityTest extends AppTestBase {

    @Test
    public void pickedTemplateIsShownAndSavedToTheGallery() {
        signIn(newUser());
        PromotionActivity promotion = launch(PromotionActivity.class);
        promotion.toQrCard(null);
        QrCardListActivity templates = launch(QrCardListActivity.class, waitForStart(promotion));
        ListView list = (ListView) view(templates, R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // Row 0 is built straight from the adapter and its btn_card2 clicked; the test expects
        // that tap to pass tplId "2" to QRCardActivity.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_card2).performClick();
        Intent next = waitForStart(templates);
        assertEquals(QRCardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("tplId"));

        QRCardActivity card = launch(QRCardActivity.class, next);
        // Saving is tried only once the QR image has a drawable, so there is a picture to write.
        waitFor(() -> ((ImageView) view(card, R.id.img_myQRCode)).getDrawable() != null);
        card.saveQrCard(view(card, R.id.img_myQRCode));
        waitForToast("保存相册成功!");
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast is taken as the scan request for the saved file, and its data URI
        // gives the file path.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(Uri.parse(scan.getDataString()).getPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "O2OPay"),
                saved.getParentFile());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void unreadableTemplateListSaysSo() throws Exception {
        signIn(newUser());
        // The answer ignores the usual handler and returns a plain string instead of a template
        // list, so reading the list fails.
        answer("restful/qrcode/spread-tpl", usual -> r -> "no list");
        QrCardListActivity templates = launch(QrCardListActivity.class);
        waitForToast("获取数据失败!");
        assertNull(((ListView) view(templates, R.id.list)).getAdapter());
    }
}
