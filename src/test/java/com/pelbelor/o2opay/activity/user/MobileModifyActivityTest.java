/*
 * Changes the bound mobile by reading the SMS code that the backend issued to the old number,
 * entering a new number and submitting. The screen must toast success and finish, and the old
 * number must no longer find a user; signing in again stores the new number as the last login
 * account. A second test checks that a blank new mobile is refused.
 */
package com.pelbelor.o2opay.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;

import org.junit.Test;

import backend.User;

public class MobileModifyActivityTest extends AppTestBase {

    @Test
    public void boundMobileIsChangedAndTheNewOneSignsIn() {
        User user = signIn(newUser());
        String oldMobile = user.mobile;
        String newMobile = newMobile();
        MobileModifyActivity screen = launch(MobileModifyActivity.class);
        type(screen, R.id.et_mobile, oldMobile);
        screen.toGetSMS(null);
        // The SMS request runs asynchronously, and smsCode stays null until the backend has issued
        // a code.
        waitFor(() -> backend.smsCode(oldMobile) != null);
        type(screen, R.id.et_vcode, backend.smsCode(oldMobile));
        type(screen, R.id.et_new_mobile, newMobile);
        later();
        screen.toModify(null);
        waitForToast("修改绑定手机成功！");
        assertTrue(screen.isFinishing());
        assertNull(backend.userByMobile(oldMobile));

        // The backend's modifyMobile rewrites mobile on this same User object, so this sign-in
        // uses the new number.
        signIn(user);
        assertEquals(newMobile, prefs().getString("LAST_LOGIN_ACCOUNT", ""));
    }

    @Test
    public void blankNewMobileIsRefused() {
        MobileModifyActivity screen = launch(MobileModifyActivity.class);
        type(screen, R.id.et_mobile, newMobile());
        type(screen, R.id.et_vcode, "123456");
        screen.toModify(null);
        waitForToast("新手机号不能为空!");
    }
}
