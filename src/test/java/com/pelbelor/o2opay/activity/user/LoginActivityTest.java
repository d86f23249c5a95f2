/*
 * Tests the login screen. A good sign-in must store the token, user id and last account in
 * preferences and open home. A blank password must be refused locally, and a wrong password must
 * show the server's message rather than a network error.
 */
package com.pelbelor.o2opay.activity.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.HomeActivity;

import org.junit.Test;

import backend.User;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void signInStoresTheSessionAndOpensHome() {
        User user = newUser();
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_name, user.mobile);
        type(login, R.id.et_pwd, user.password);
        login.toLogin(null);
        Intent home = waitForStart(login);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Each preference falls back to "", so a missing key fails the comparison instead of
        // passing as null.
        assertEquals(user.token, prefs().getString("ACCESS_TOKEN", ""));
        assertEquals(user.userId, prefs().getString("USER_ID", ""));
        assertEquals(user.mobile, prefs().getString("LAST_LOGIN_ACCOUNT", ""));
    }

    @Test
    public void blankPasswordIsRefusedBeforeAnyCall() {
        LoginActivity login = launch(LoginActivity.class);
        // Only the mobile is filled in, so the blank password is refused first.
        type(login, R.id.et_name, "13800000000");
        login.toLogin(null);
        waitForToast("密码不能为空!");
    }

    @Test
    public void wrongPasswordToastsTheServersReason() {
        User user = newUser();
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_name, user.mobile);
        type(login, R.id.et_pwd, "wrong-password");
        login.toLogin(null);
        // The test waits for any non-empty toast, since the server's wording is not fixed here.
        waitFor(() -> latestToast() != null && !latestToast().isEmpty());
        // A toast containing "网络" would mean the call failed as a network error rather than
        // returning the server's reason.
        assertEquals(false, latestToast().contains("网络"));
    }
}
