package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A20 promotion materials: copy the text, save the images (through Glide) to the gallery */
public class MaterielActivityTest extends AppTestBase {

    private static long scans() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count();
    }

    /** the distinct files the gallery was told of */
    private static long scannedFiles() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).map(Intent::getData).distinct().count();
    }

    @Test
    public void copyPutsTheTextOnTheClipboardAndDownloadSavesEveryImage() {
        signIn(newUser());
        PromotionActivity promotion = launch(PromotionActivity.class);
        promotion.toDownLoad(null);
        MaterielActivity materiel = launch(MaterielActivity.class, waitForStart(promotion));
        ListView rows = ((PullToRefreshListView) view(materiel, R.id.pl_data)).getRefreshableView();
        waitFor(() -> rows.getAdapter() != null);
        View first = rows.getAdapter().getView(1, null, rows); // row 0 follows the pull header

        first.findViewById(R.id.btn_copy).performClick();
        waitForToast("复制成功!");
        ClipboardManager clipboard = (ClipboardManager) materiel.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("扫码收款,秒到账", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        long before = scans(), filesBefore = scannedFiles();
        first.findViewById(R.id.btn_download).performClick();
        waitForToast("保存成功!");
        requestsAnswered(); // the download threads add to the broadcast list: read it once they have ended
        assertEquals(before + 2, scans()); // both images of the item reach the gallery
        assertEquals(filesBefore + 2, scannedFiles()); // each in a file of its own, though saved at one moment
    }
}
