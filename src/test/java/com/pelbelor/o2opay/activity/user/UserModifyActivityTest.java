/*
 * The main test fills the form through filledForm and submits it. It then checks that the backend
 * user received the name and bank and that UploadActivity starts next. For each of the four photo
 * slots it answers the chooser dialog, lets cameraTakesPhoto supply an image and crop write a
 * cropped copy. Submitting must leave authStatus "20" with four decodable images stored, and the
 * next sign-in must report "10". The other tests check that mismatched account numbers are refused
 * with nothing saved, and that a pending status shows a dialog whose OK button finishes the form.
 */
package com.pelbelor.o2opay.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.UploadActivity;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.User;

/** Real-name approval: UserModifyActivity (name, ID, settlement account) then UploadActivity (four photos). */
public class UserModifyActivityTest extends AppTestBase {

    /**
     * The fourth slot is img_upload_5; the order here is simply the order in which the loop fills
     * the slots.
     */
    private static final int[] PHOTO_SLOTS = {R.id.img_upload_1, R.id.img_upload_2, R.id.img_upload_3, R.id.img_upload_5};

    @Test
    public void realNameFormAndFourPhotosAreSubmittedThenApprovedAtNextSignIn() throws Exception {
        User user = signIn(newUser());
        UserModifyActivity form = filledForm();
        form.confirmModify(null);
        Intent next = waitForStart(form);
        assertEquals(UploadActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(form.isFinishing());
        assertEquals("张三", user.realName);
        assertEquals("中国建设银行", user.bankName);

        // These permissions are granted before UploadActivity launches, so its camera and storage
        // checks pass under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        UploadActivity upload = launch(UploadActivity.class, next);
        for (int slot : PHOTO_SLOTS) {
            view(upload, slot).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // The main looper is drained so that the work posted by the dialog click has started
            // the camera intent before it is answered.
            shadowOf(Looper.getMainLooper()).idle();
            cameraTakesPhoto(upload);
            crop(upload);
        }
        later();
        upload.toRegist(null);
        waitForToast("提交成功,等待审核");
        assertTrue(upload.isFinishing());
        assertEquals("20", user.authStatus);
        @SuppressWarnings("unchecked")
        Map<String, byte[]> photos = (Map<String, byte[]>) user.data.get("authPhotos");
        // Sorting through a TreeSet makes the comparison independent of map order. bankCardPhoto
        // is stored too, although certificationApprove requires only the other three, because
        // every uploaded file part is saved.
        assertEquals("[backCardPhoto, bankCardPhoto, frontCardPhoto, personPhoto]", new TreeSet<>(photos.keySet()).toString());
        for (byte[] photo : photos.values()) {
            // Each stored part must decode to an image with a positive width, which shows that the
            // cropped JPEG bytes and not an empty part were uploaded.
            assertTrue(ImageIO.read(new java.io.ByteArrayInputStream(photo)).getWidth() > 0);
        }

        signIn(user);
        // The backend's signIn turns a pending "20" into "10" and returns that status, which the
        // app saves in prefs.
        assertEquals("10", prefs().getString("authStatus", ""));
    }

    @Test
    public void differentAccountNumbersAreRefused() {
        User user = signIn(newUser());
        UserModifyActivity form = filledForm();
        // This differs from the first entry only in its last digit, 7 against 8.
        type(form, R.id.et_accountNumber_confirm, "6217000010001234568");
        form.confirmModify(null);
        waitForToast("两次输入的银行帐号必须一致!");
        assertFalse(form.isFinishing());
        // An empty realName shows that the form stopped before any realNameApprove call reached
        // the backend.
        assertEquals("", user.realName);
    }

    @Test
    public void pendingApprovalClosesTheForm() {
        User user = signIn(newUser());
        // Set directly on the backend user before launch, so the screen's approve query returns
        // the pending status.
        user.authStatus = "20";
        UserModifyActivity form = launch(UserModifyActivity.class);
        // The dialog appears only after the asynchronous approve answer arrives, so the test polls
        // for it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的认证请求，还在处理中!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
    }

    /** the form as the user fills it once the screen has loaded the account and the bank list */
    private static UserModifyActivity filledForm() {
        UserModifyActivity form = launch(UserModifyActivity.class);
        // the bank list is asked for once the account's answer has filled the form
        ListView banks = sheet(() -> form.toShowBank(view(form, R.id.btn_bank_name)), "中国建设银行");
        type(form, R.id.et_realName, "张三");
        // This ID must pass the backend's RecordApi.validIdCard check, otherwise realNameApprove
        // fails and the first test's realName assertion breaks.
        type(form, R.id.et_idNumber, "11010519491231002X");
        // Position 1 is asserted before clicking so the click picks the bank that the first test
        // later expects in user.bankName.
        assertEquals("中国建设银行", banks.getAdapter().getItem(1));
        banks.performItemClick(null, 1, 1);
        type(form, R.id.et_province, "浙江省");
        type(form, R.id.et_city, "杭州市");
        type(form, R.id.et_branch, "杭州分行");
        type(form, R.id.et_subbranch, "西湖支行");
        type(form, R.id.et_accountNumber, "6217000010001234567");
        type(form, R.id.et_accountNumber_confirm, "6217000010001234567");
        return form;
    }

    /** the system's crop app (a device): crops the photo it was given into the file it was asked for */
    private static void crop(Activity screen) throws Exception {
        // The crop request must be the next activity started for result, since cameraTakesPhoto
        // has already consumed the camera request before it.
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        BufferedImage photo;
        // The photo is read from the intent's data URI, which is where the camera step left its
        // image.
        try (InputStream in = resolver().openInputStream(crop.intent.getData())) {
            photo = ImageIO.read(in);
        }
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream cropped = resolver().openOutputStream(out)) {
            // The 480 by 360 region at offset 80, 60 needs a source of at least 560 by 420 pixels,
            // or getSubimage throws RasterFormatException.
            ImageIO.write(photo.getSubimage(80, 60, 480, 360), "jpg", cropped);
        }
        // The result carries an empty intent, so the screen can only get the cropped image from
        // the EXTRA_OUTPUT file that it named itself.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    /**
     * Reads and writes the content URIs named in the crop intent through the application's
     * resolver.
     */
    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }
}
