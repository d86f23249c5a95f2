/*
 * Drives the add-car form end to end. A helper fills every text field. Each licence photo slot
 * opens a picture dialog whose negative button starts the camera. The test plays the camera by
 * writing a JPEG to the output URI the screen asked for and returning RESULT_OK. A minimal
 * provider is registered under MediaStore's authority so the screen's file scan gets an answer.
 * The success test submits and checks the car saved in the user's cars list. The other test
 * submits without photos and expects the front-photo refusal.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.pelbelor.o2opay.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.User;

/** 添加车辆: the form, two licence photos from the camera, multipart car/add. */
public class AddCarActivityTest extends CarTestBase {

    /**
     * Launches the screen and types a valid value into each of the eight text fields, so the tests
     * differ only in the photos.
     */
    private static AddCarActivity filledForm() {
        AddCarActivity screen = launch(AddCarActivity.class);
        type(screen, R.id.et_name, "张三");
        type(screen, R.id.et_mobile, "13812345678");
        type(screen, R.id.et_province, "浙江");
        type(screen, R.id.et_city, "杭州");
        type(screen, R.id.et_carNum, "浙A88888");
        type(screen, R.id.et_carFrameNum, "LFV2A21K5E1234567");
        type(screen, R.id.et_engineNum, "E998877");
        type(screen, R.id.et_remarks, "白色轿车");
        return screen;
    }

    /** the device's media store: a photo file the camera is to write is scanned in place (MediaStore.scanFile) */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Ignores the method name and treats arg as a file path, returning it as a file Uri
            // under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as created so it can be registered.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // query, getType, insert, delete and update answer with null or zero; only call
            // returns data.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** "立即拍照" in the picture dialog; the camera (a device) writes its photo where it was asked and returns */
    private static void takePhoto(AddCarActivity screen) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so the click handler runs and the camera intent is started before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The screen names the file it expects through EXTRA_OUTPUT. Writing a real 640x400 JPEG
        // there gives the screen a decodable image, as if the camera had saved it.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        // The data intent is empty because the image already sits at the output path.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void carWithBothLicencePhotosIsAdded() throws Exception {
        User user = owner(true);
        // Storage is marked mounted before any photo is taken, since the photo goes to a file path
        // that takePhoto writes directly.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        AddCarActivity screen = filledForm();
        // Each slot's click opens the picture dialog that takePhoto answers, one photo per slot.
        screen.uploadImageViewClick1(view(screen, R.id.img_upload_1));
        takePhoto(screen);
        screen.uploadImageViewClick2(view(screen, R.id.img_upload_2));
        takePhoto(screen);

        // confirmModify is called directly, as the layout's click handler would call it, with a
        // null view.
        screen.confirmModify(null);
        waitForToast("提交成功");
        // A successful submit closes the screen.
        assertTrue(screen.isFinishing());
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> cars = (List<Map<String, Object>>) user.data.get("cars");
        assertEquals(1, cars.size());
        assertEquals("浙A88888", cars.get(0).get("carNum"));
        assertEquals("杭州", cars.get(0).get("city"));
        // Both photo fields hold positive numbers, so each of the two uploaded images was recorded
        // for the car.
        assertTrue((Integer) cars.get(0).get("frontCarPhoto") > 0 && (Integer) cars.get(0).get("backCarPhoto") > 0);
    }

    @Test
    public void formWithoutLicencePhotoIsRefused() {
        AddCarActivity screen = filledForm();
        // A complete form with no photos is still refused, with the front-photo prompt.
        screen.confirmModify(null);
        waitForToast("请拍摄行驶证正面照!");
    }
}
