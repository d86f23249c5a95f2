/*
 * Tests registering a customer on their behalf. A full registration must record the signed-in
 * helper as the new account's inviter, and a blank invite code must be refused before any account
 * exists.
 */
package com.pelbelor.o2opay.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;

import org.junit.Test;

import backend.User;

public class HelpRegisterActivityTest extends AppTestBase {

    @Test
    public void registersACustomerWithTheHelpersInviteCode() {
        User helper = signIn(newUser());
        HelpRegisterActivity screen = launch(HelpRegisterActivity.class);
        String mobile = newMobile();
        type(screen, R.id.et_mobile, mobile);
        screen.toGetSMS(null);
        waitFor(() -> backend.smsCode(mobile) != null);
        type(screen, R.id.et_vcode, backend.smsCode(mobile));
        type(screen, R.id.et_pwd, "secret1");
        // The helper's own invite code is what links the new account to the helper.
        type(screen, R.id.et_yq, helper.inviteCode);
        screen.toRegist(null);
        waitForToast("注册成功！");
        assertTrue(screen.isFinishing());
        // The new account is looked up by mobile, and its inviterId must be the helper's user id.
        assertEquals(helper.userId, backend.userByMobile(mobile).inviterId);
    }

    @Test
    public void blankInviteCodeIsRefused() {
        // No one is signed in here. The invite code is left blank while the other fields are
        // filled.
        HelpRegisterActivity screen = launch(HelpRegisterActivity.class);
        String mobile = newMobile();
        type(screen, R.id.et_mobile, mobile);
        type(screen, R.id.et_vcode, "123456");
        type(screen, R.id.et_pwd, "secret1");
        screen.toRegist(null);
        waitForToast("邀请码不能为空!");
        // No account exists for the mobile, so the refusal happened before any registration call.
        assertNull(backend.userByMobile(mobile));
    }
}
