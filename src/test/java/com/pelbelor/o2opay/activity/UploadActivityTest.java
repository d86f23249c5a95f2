package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertFalse;

import com.pelbelor.o2opay.AppTestBase;

import org.junit.Test;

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
}
