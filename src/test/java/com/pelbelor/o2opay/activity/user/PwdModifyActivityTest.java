/*
 * Covers both ways into the password screen. One comes from the login screen's forgot-password
 * link, where the title is checked and an SMS code resets the password, and the old password is
 * then refused at login. The other is a signed-in user changing the password. Both wait for the
 * success toast, check that the screen finishes, read the new password back from the backend User
 * and sign in with it. A third test checks that a five-character password is refused and the
 * screen stays open.
 */
package com.pelbelor.o2opay.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;

import org.junit.Test;

import backend.User;

public class PwdModifyActivityTest extends AppTestBase {

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        User user = newUser();
        String oldPassword = user.password;
        LoginActivity login = launch(LoginActivity.class);
        login.toForgetPwd(null);
        // The intent started by toForgetPwd is what puts the screen into its forgotten-password
        // mode, which the title check confirms.
        PwdModifyActivity screen = launch(PwdModifyActivity.class, waitForStart(login));
        assertEquals("忘记密码", text(screen, R.id.txt_title));
        type(screen, R.id.et_mobile, user.mobile);
        later();
        screen.toGetSMS(null);
        waitFor(() -> backend.smsCode(user.mobile) != null);
        type(screen, R.id.et_vcode, backend.smsCode(user.mobile));
        type(screen, R.id.et_pwd, "newpass1");
        later();
        screen.toModify(null);
        waitForToast("密码修改成功！");
        assertTrue(screen.isFinishing());

        LoginActivity again = launch(LoginActivity.class);
        type(again, R.id.et_name, user.mobile);
        type(again, R.id.et_pwd, oldPassword);
        // A login with the old password must fail with the wrong-account-or-password toast, which
        // proves the reset replaced it and not only updated the local copy.
        again.toLogin(null);
        waitForToast("账号或密码错误");
        assertEquals("newpass1", user.password);
        signIn(user);
    }

    @Test
    public void signedInUserChangesPassword() {
        User user = signIn(newUser());
        PwdModifyActivity screen = launch(PwdModifyActivity.class);
        type(screen, R.id.et_mobile, user.mobile);
        screen.toGetSMS(null);
        waitFor(() -> backend.smsCode(user.mobile) != null);
        type(screen, R.id.et_vcode, backend.smsCode(user.mobile));
        type(screen, R.id.et_pwd, "changed1");
        later();
        screen.toModify(null);
        waitForToast("密码修改成功！");
        assertTrue(screen.isFinishing());
        assertEquals("changed1", user.password);
        signIn(user);
    }

    @Test
    public void shortPasswordIsRefused() {
        PwdModifyActivity screen = launch(PwdModifyActivity.class);
        type(screen, R.id.et_mobile, newMobile());
        type(screen, R.id.et_vcode, "123456");
        // "12345" has five characters, one short of the six-character minimum.
        type(screen, R.id.et_pwd, "12345");
        screen.toModify(null);
        waitForToast("密码不能小于6位!");
        assertTrue(!screen.isFinishing());
    }
}
