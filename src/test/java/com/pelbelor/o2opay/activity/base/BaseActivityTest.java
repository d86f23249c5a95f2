/*
 * Checks the shared error handling and tap guarding through two screens. A refused request and an
 * unreachable server each end in a toast and a hidden progress dialog. On LoginActivity, a
 * repeated tap starts a screen only after later().
 */
package com.pelbelor.o2opay.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.MyBankCardActivity;
import com.pelbelor.o2opay.activity.user.LoginActivity;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The rules every screen rests on: failed calls reach the user as toasts; a fast second tap is refused. */
public class BaseActivityTest extends AppTestBase {

    @Test
    public void refusedCallToastsTheServersReasonAndHidesTheProgress() {
        MyBankCardActivity screen = launch(MyBankCardActivity.class);
        // No user is signed in, so the bank card request is refused and the server's message is
        // shown as a toast.
        waitForToast("登录已失效,请重新登录");
        assertSame(ShadowDialog.getLatestDialog(), screen.proDialog);
        assertFalse(screen.proDialog.isShowing());
        // The name label stays empty because the refused answer fills in nothing.
        assertEquals("", text(screen, R.id.txt_name));
    }

    @Test
    public void unreachableServerToastsTheNetworkErrorAndHidesTheProgress() throws Exception {
        signIn(newUser());
        int closedPort;
        // Port 0 asks the OS for a free port; closing the socket leaves a port where nothing
        // listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The current default is kept so it can be put back in the finally block.
        ProxySelector direct = ProxySelector.getDefault();
        // the network is down: every connection goes through a proxy that is not there
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", closedPort)));
        try {
            MyBankCardActivity screen = launch(MyBankCardActivity.class);
            waitForToast("网络连接失败,请稍后重试!");
            assertSame(ShadowDialog.getLatestDialog(), screen.proDialog);
            assertFalse(screen.proDialog.isShowing());
        } finally {
            // The default selector is restored even when an assertion fails, so later tests
            // connect directly.
            ProxySelector.setDefault(direct);
        }
    }

    @Test
    public void secondTapWithinTheIntervalIsRefused() {
        LoginActivity login = launch(LoginActivity.class);
        login.toForgetPwd(null);
        assertNotNull(shadowOf(login).getNextStartedActivity());
        login.toForgetPwd(null);
        assertNull(shadowOf(login).getNextStartedActivity());
        // later() moves past the interval, so the third tap goes through again.
        later();
        login.toForgetPwd(null);
        assertNotNull(shadowOf(login).getNextStartedActivity());
    }
}
