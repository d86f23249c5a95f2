/*
 * Tests the older real-name approval flow. For each of the three photo slots, the picture dialog's
 * negative button starts CameraActivity for a result. The test runs that camera screen, takes a
 * photo with cameraTakesPhoto and hands its result code and intent back to ApproveActivity. After
 * all three photos, submitting uploads them and sets the user's authStatus to 20. Submitting
 * without photos is refused and the screen stays open.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;

import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.User;

/** Legacy real-name photo approval: ApproveActivity takes three photos through CameraActivity and uploads them. */
public class ApproveActivityTest extends AppTestBase {

    @Test
    public void threePhotosFromTheCameraScreenAreUploaded() throws Exception {
        User user = signIn(newUser());
        user.realName = "李四";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ApproveActivity approve = launch(ApproveActivity.class);
        for (int slot : new int[] {R.id.img_upload_1, R.id.img_upload_2, R.id.img_upload_3}) {
            view(approve, slot).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(approve).getNextStartedActivityForResult();
            assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
            // The started intent is reused to launch the camera screen, so any extras
            // ApproveActivity put on it reach CameraActivity.
            CameraActivity camera = launch(CameraActivity.class, started.intent);
            cameraTakesPhoto(camera);
            assertTrue(camera.isFinishing());
            // Forwards the camera's own result code and data, so the slot receives whatever
            // CameraActivity reported.
            shadowOf(approve).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        }
        later();
        approve.toRegist(null);
        waitForToast("提交成功,等待审核");
        assertTrue(approve.isFinishing());
        // "20" is the status left after a submitted approval, matching the waiting-for-review
        // toast.
        assertEquals("20", user.authStatus);
        @SuppressWarnings("unchecked")
        Map<String, byte[]> photos = (Map<String, byte[]>) user.data.get("authPhotos");
        // Sorting the keys makes the comparison independent of map order; exactly these three
        // photo fields must be uploaded.
        assertEquals("[backCardPhoto, frontCardPhoto, personPhoto]", new TreeSet<>(photos.keySet()).toString());
    }

    @Test
    public void uploadWithoutTheFrontPhotoIsRefused() {
        ApproveActivity approve = launch(ApproveActivity.class);
        later();
        approve.toRegist(null);
        waitForToast("请拍摄身份证正面照!");
        // A refused submit keeps the screen open.
        assertFalse(approve.isFinishing());
    }
}
