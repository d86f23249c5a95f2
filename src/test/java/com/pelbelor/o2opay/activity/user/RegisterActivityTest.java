/*
 * Walks registration from the login screen through the protocol screen, whose confirm starts the
 * next screen and finishes itself. It then registers a fresh mobile with its SMS code, a password
 * and an existing user's invite code. The created backend user must record that inviter, and after
 * sign-in its id must be stored under USER_ID. A second test checks that a seven-digit mobile is
 * refused, the code button keeps its label and no code is issued.
 */
package com.pelbelor.o2opay.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;

import org.junit.Test;

import backend.User;

public class RegisterActivityTest extends AppTestBase {

    @Test
    public void registerWithSmsCodeJoinsTheInvitersTeamAndSignsIn() {
        User inviter = newUser();
        LoginActivity login = launch(LoginActivity.class);
        login.toRegist(null);
        ProtocolActivity protocol = launch(ProtocolActivity.class, waitForStart(login));
        protocol.onConfirm(null);
        Intent next = waitForStart(protocol);
        assertTrue(protocol.isFinishing());

        RegisterActivity register = launch(RegisterActivity.class, next);
        String mobile = newMobile();
        type(register, R.id.et_mobile, mobile);
        register.toGetSMS(null);
        waitFor(() -> backend.smsCode(mobile) != null);
        // Once a code has been sent, the button switches from its plain label to a resend
        // countdown.
        assertTrue(text(register, R.id.btn_vcode).startsWith("重新发送 ("));
        type(register, R.id.et_vcode, backend.smsCode(mobile));
        type(register, R.id.et_pwd, "secret1");
        type(register, R.id.et_yq, inviter.inviteCode);
        register.toRegist(null);
        waitForToast("注册成功！");
        assertTrue(register.isFinishing());

        User created = backend.userByMobile(mobile);
        // The backend's register endpoint resolves the invite code, or failing that a mobile, to
        // the inviter and links the new user to it.
        assertEquals(inviter.userId, created.inviterId);
        signIn(created);
        assertEquals(created.userId, prefs().getString("USER_ID", ""));
    }

    @Test
    public void smsCodeForABadMobileIsRefused() {
        RegisterActivity register = launch(RegisterActivity.class);
        // Seven digits cannot match the required pattern of 1 followed by ten digits.
        type(register, R.id.et_mobile, "1380000");
        register.toGetSMS(null);
        waitForToast("请输入正确的手机号！");
        assertEquals("获取验证码", text(register, R.id.btn_vcode));
        assertNull(backend.smsCode("1380000"));
    }
}
