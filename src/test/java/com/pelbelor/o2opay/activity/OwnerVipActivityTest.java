/*
 * Tests the owner-membership screen with users from owner. Members already get a toast.
 * Non-members load the owner-vip page with their id and token, and the submit starts either the
 * Alipay web page or the quick-pay page. Alipay is used unless pay_kj is clicked. Starting the
 * Alipay payment leaves the backend order waiting and grants no membership.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.receive.JdPayWebActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import backend.User;

/** 车主会员开通: the owner-vip page, Alipay (owner/openvip-alipay) or the quick-pay page. */
public class OwnerVipActivityTest extends CarTestBase {

    @Test
    public void alipayOpensThePayPageAndLeavesTheOrderUnpaid() {
        User user = owner(false);
        OwnerVipActivity screen = launch(OwnerVipActivity.class);
        // The WebView's last loaded URL, read through Robolectric's shadow, carries the user id
        // and access token as query parameters.
        assertEquals(backend.baseUrl() + "restful/user/owner-vip?userId=" + user.userId + "&accessToken=" + user.token,
                shadowOf((WebView) view(screen, R.id.wv_owner)).getLastLoadedUrl());
        // No pay choice is clicked, so the Alipay path is taken.
        screen.toCommon(null);
        Intent pay = waitForStart(screen);
        assertEquals(WebActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("支付宝支付", pay.getStringExtra("title"));
        // Only the prefix is compared because the order id is made by the backend.
        assertTrue(pay.getStringExtra("url").startsWith(backend.baseUrl() + "restful/alipay/pay?orderId="));
        waitFor(screen::isFinishing);
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> orders = (List<Map<String, Object>>) user.data.get("ownerVipOrders");
        // Opening the pay page does not pay: the first order stays "WAIT" and no carVip entry is
        // set.
        assertEquals("WAIT", orders.get(0).get("status"));
        assertEquals(null, user.data.get("carVip"));
    }

    @Test
    public void quickPayOpensTheQuickPayPage() {
        User user = owner(false);
        OwnerVipActivity screen = launch(OwnerVipActivity.class);
        // Clicking pay_kj switches the submit to the quick-pay page.
        view(screen, R.id.pay_kj).performClick();
        screen.toCommon(null);
        Intent quick = waitForStart(screen);
        assertEquals(JdPayWebActivity.class.getName(), quick.getComponent().getClassName());
        assertEquals(backend.baseUrl() + "restful/owner/openvip-upay?userId=" + user.userId + "&accessToken=" + user.token,
                quick.getStringExtra("url"));
    }

    @Test
    public void anOwnerWhoIsVipAlreadyIsToldSo() {
        owner(true);
        OwnerVipActivity screen = launch(OwnerVipActivity.class);
        screen.toCommon(null);
        waitForToast("您已是车主会员");
    }
}
