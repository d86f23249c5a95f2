/*
 * Drives the violation flow from end to end. A car added to the user is picked on
 * ViolQueryActivity, its violations are listed and selected on MyViolationActivity, and the order
 * that results is paid from ViolOPayActivity. Each step launches the next screen from the Intent
 * the previous one started, so the screens are visited in call order. The user's orders are read
 * back from user.data to check what the server stored.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.receive.JdPayWebActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import backend.User;

/** 违章查询 → my violations (car/violation, violOrder/add) → pay the order (violOrder/voInfo, violOrder/alipay, quick pay). */
public class ViolationPayTest extends CarTestBase {

    /**
     * Launches the violation list for the car in the intent and returns once its ListView has an
     * adapter, that is, once the violation query has answered, so callers can read rows straight
     * away.
     */
    private static MyViolationActivity violations(Intent intent) {
        MyViolationActivity screen = launch(MyViolationActivity.class, intent);
        ListView list = (ListView) view(screen, R.id.list_wz);
        waitFor(() -> list.getAdapter() != null);
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> orders(User user) {
        // Returns the orders stored for the user under "violOrders"; the cast assumes that key
        // holds a list of maps.
        return (List<Map<String, Object>>) user.data.get("violOrders");
    }

    @Test
    public void selectedViolationsBecomeAnOrderToPay() {
        User user = owner(true);
        Map<String, Object> car = addCar(user, "浙A66666");
        ViolQueryActivity query = launch(ViolQueryActivity.class);
        ListView cars = (ListView) view(query, R.id.list);
        waitFor(() -> cars.getAdapter() != null);
        tapRow(cars, 0);
        Intent started = waitForStart(query);
        // The car row passes the car's id to the violations screen as the "carId" extra.
        assertEquals(car.get("id"), started.getStringExtra("carId"));

        MyViolationActivity screen = violations(started);
        ListView list = (ListView) view(screen, R.id.list_wz);
        int rows = list.getAdapter().getCount();
        assertTrue(rows > 0);
        assertEquals(String.valueOf(rows), text(screen, R.id.txt_totalRows));
        tapRow(list, 0);
        assertEquals("己选择 1 条待处理", text(screen, R.id.txt_selected));
        // A second tap on the same row clears its selection, so the count goes from 1 back to 0.
        tapRow(list, 0);
        assertEquals("己选择 0 条待处理", text(screen, R.id.txt_selected));
        // Selecting all before confirming puts every row into the order, which the size check on
        // records below relies on.
        screen.toSelectAll(null);
        screen.toConfirm(null);
        Intent pay = waitForStart(screen);
        assertEquals(ViolOPayActivity.class.getName(), pay.getComponent().getClassName());
        Map<String, Object> order = orders(user).get(0);
        assertEquals(order.get("orderId"), pay.getStringExtra("orderId"));
        assertEquals(rows, ((List<?>) order.get("records")).size());

        ViolOPayActivity payScreen = launch(ViolOPayActivity.class, pay);
        waitFor(() -> !text(payScreen, R.id.txt_sn).isEmpty());
        assertEquals(order.get("sn"), text(payScreen, R.id.txt_sn));
        assertEquals(order.get("totalAmount"), text(payScreen, R.id.txt_totalAmount));
        payScreen.toCommon(null);
        Intent alipay = waitForStart(payScreen);
        assertEquals(WebActivity.class.getName(), alipay.getComponent().getClassName());
        assertEquals("支付宝支付", alipay.getStringExtra("title"));
        // Only the prefix is compared, because the URL may carry more parameters after the order
        // id.
        assertTrue(alipay.getStringExtra("url").startsWith(backend.baseUrl() + "restful/alipay/pay?orderId=" + order.get("orderId")));
        waitFor(payScreen::isFinishing);
        // The stored order ends up with status "WAIT" once the Alipay page has been started.
        assertEquals("WAIT", order.get("status"));
    }

    @Test
    public void confirmingWithNothingSelectedIsRefused() {
        User user = owner(true);
        Map<String, Object> car = addCar(user, "浙A77777");
        Intent intent = new Intent().putExtra("carId", (String) car.get("id"));
        MyViolationActivity screen = violations(intent);
        screen.toConfirm(null);
        waitForToast("请选择要办理的违章");
        assertTrue(orders(user).isEmpty());
    }

    @Test
    public void selectAllAndConfirmBeforeTheListHasLoadedDoNothing() {
        owner(true);
        MyViolationActivity screen = launch(MyViolationActivity.class, new Intent().putExtra("carId", "404")); // a car no longer on the account
        waitForToast("车辆不存在");
        screen.toSelectAll(null);
        screen.toConfirm(null);
        // Both buttons are ignored while the list has no data, so no Activity is started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void quickPayOpensThePayPageAndDetailsOpenTheOrder() {
        User user = owner(true);
        Map<String, Object> order = addOrder(user, addCar(user, "浙A99999"), "WAIT");
        Intent intent = new Intent().putExtra("orderId", (String) order.get("orderId"));
        ViolOPayActivity screen = launch(ViolOPayActivity.class, intent);
        waitFor(() -> !text(screen, R.id.txt_sn).isEmpty());
        // Choosing the quick-pay option first makes toCommon start JdPayWebActivity instead of the
        // Alipay page.
        view(screen, R.id.pay_kj).performClick();
        screen.toCommon(null);
        Intent quick = waitForStart(screen);
        assertEquals(JdPayWebActivity.class.getName(), quick.getComponent().getClassName());
        // The quick-pay URL is built in full from the user's id, the access token and the order
        // id, so it is compared exactly.
        assertEquals(backend.baseUrl() + "restful/violOrder/upay?userId=" + user.userId + "&accessToken=" + user.token
                + "&orderId=" + order.get("orderId"), quick.getStringExtra("url"));

        // later() lets the interval that refuses fast second taps pass, since toCommon was just
        // tapped on this screen.
        later();
        screen.toTiXian(null);
        Intent detail = waitForStart(screen);
        assertEquals(VODetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(order.get("orderId"), detail.getStringExtra("orderId"));
    }
}
