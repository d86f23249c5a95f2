/*
 * Checks UploadActivity's guards. An upload without the front ID photo is refused with a toast,
 * and the screen stays open. The camera path asks for three permissions before starting: a denial
 * of the first gives a refusal toast. With all granted, the screen starts ACTION_IMAGE_CAPTURE for
 * a result, and a cancelled shot must not lead to a crop request with code REQ_ZOOM.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

/** The upload of UserModifyActivity's real-name approval is tested in UserModifyActivityTest; here its check. */
public class UploadActivityTest extends AppTestBase {

    @Test
    public void uploadWithoutTheFrontPhotoIsRefused() {
        UploadActivity upload = launch(UploadActivity.class);
        later();
        upload.toRegist(null);
        waitForToast("请拍摄身份证正面照!");
        assertFalse(upload.isFinishing());
    }

    @Test
    public void cameraWaitsForThePermissionsAndOpensOnceGrantedAndACancelledShotIsNotCropped() {
        UploadActivity upload = launch(UploadActivity.class);
        upload.uploadImageViewClick1(view(upload, R.id.img_upload_1));
        // The image click first shows an alert dialog, and its negative button is what leads to
        // the permission request in this flow.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shadowOf(upload).getLastRequestedPermission() != null);
        PermissionsRequest asked = shadowOf(upload).getLastRequestedPermission();
        assertEquals(3, asked.requestedPermissions.length);

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // One denied result among the three is enough for the refusal toast.
        upload.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        waitForToast("所需权限被拒绝!");

        // new int[3] holds zeros, and PERMISSION_GRANTED is 0, so this reports all three
        // permissions granted.
        upload.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);
        ShadowActivity.IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_CANCELED, null); // no photo taken
        ShadowActivity.IntentForResult next = shadowOf(upload).getNextStartedActivityForResult();
        // A missing next request is mapped to -1, so the check also passes when nothing is
        // started.
        assertNotEquals(UploadActivity.REQ_ZOOM, next == null ? -1 : next.requestCode); // so nothing to crop
    }
}
