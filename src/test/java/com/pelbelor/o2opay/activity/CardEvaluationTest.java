/*
 * Tests the paid credit-card check. The screen loads the price and the user's real name.
 * Requesting an SMS code for the card's mobile creates an order and returns its serial number.
 * Confirming with the code starts JdPayWebActivity with a URL built from user, card, code, mobile
 * and serial. Once the order is PAID, the history screen shows the card masked and opens the
 * report page for that serial. Other tests cover a missing code, an invalid mobile and a refresh
 * that ends on a refused reload.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.receive.JdPayWebActivity;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import backend.User;

/** Paid credit-card check: SMS to the card's mobile, then the pay page; paid checks' reports in the history. */
public class CardEvaluationTest extends AppTestBase {

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> orders(User user) {
        // Null until the first SMS request creates the user's order list.
        return (List<Map<String, Object>>) user.data.get("cardEvalOrders");
    }

    @Test
    public void checkRequestOpensThePayPageAndPaidChecksShowTheirReport() {
        User user = newUser();
        user.realName = "张三";
        signIn(user);
        CardEvaluationActivity check = launch(CardEvaluationActivity.class);
        // Waiting on the price text makes sure the screen's load has answered before the other
        // labels are read.
        waitFor(() -> "9.9元".equals(text(check, R.id.txt_price)));
        assertEquals("张三", text(check, R.id.txt_name));
        assertEquals("原价:19.9元", text(check, R.id.txt_orPrice));

        type(check, R.id.et_cardNumber, "6225880112345678");
        type(check, R.id.et_mobile, "13912345678");
        check.toGetSMS(null);
        // the screen keeps the order's serial number from the answer
        waitFor(() -> ReflectionHelpers.getField(check, "serialNumber") != null);
        // After a successful request the button turns into a resend countdown, whose text starts
        // with 重新发送.
        assertTrue(text(check, R.id.btn_vcode).startsWith("重新发送"));
        // The serial stored for the new order; both the pay URL and the report URL must carry it.
        String serial = (String) orders(user).get(0).get("serialNumber");
        later();
        // backend.smsCode gives the code sent to that mobile, so the right one can be typed.
        type(check, R.id.et_vcode, backend.smsCode("13912345678"));
        check.toConfirm(null);
        Intent pay = waitForStart(check);
        assertEquals(JdPayWebActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("信用卡检测", pay.getStringExtra("title"));
        String url = pay.getStringExtra("url");
        // Only the start and the end of the pay URL are fixed; between userId and cardNumber the
        // URL may hold more parameters.
        assertTrue(url, url.startsWith(backend.baseUrl() + "restful/cardEvaluation/pay?userId=" + user.userId));
        assertTrue(url, url.endsWith("&cardNumber=6225880112345678&smsCaptcha=" + backend.smsCode("13912345678")
                + "&mobile=13912345678&serialNumber=" + serial));

        // Marks the order PAID directly in the user's data, since the pay page is not run here.
        orders(user).get(0).put("status", "PAID"); // only paying on the pay page does this
        later();
        check.toCardEvalList(null);
        Intent toList = waitForStart(check);
        CardevalListActivity reports = launch(CardevalListActivity.class, toList);
        ListView list = ((PullToRefreshListView) view(reports, R.id.pl_data)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        // The card number is masked to its first and last four digits: 6225880112345678 shows as
        // 6225 **** **** 5678.
        waitFor(() -> screenText(reports).contains("6225 **** **** 5678"));
        // Position 1 is the first report, because position 0 of the pull-to-refresh list is its
        // header.
        list.performItemClick(null, 1, 1);
        Intent report = waitForStart(reports);
        assertEquals(WebChromeActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("检测报告", report.getStringExtra("title"));
        assertEquals(backend.baseUrl() + "restful/cardEvaluation/report/" + serial, report.getStringExtra("url"));
    }

    @Test
    public void blankCodeIsRefused() {
        signIn(newUser());
        CardEvaluationActivity check = launch(CardEvaluationActivity.class);
        type(check, R.id.et_cardNumber, "6225880112345678");
        type(check, R.id.et_mobile, "13912345678");
        check.toConfirm(null);
        // Confirming without a typed code is refused with the enter-code prompt.
        waitForToast("请输入验证码!");
    }

    @Test
    public void smsNeedsAValidMobile() {
        User user = signIn(newUser());
        CardEvaluationActivity check = launch(CardEvaluationActivity.class);
        type(check, R.id.et_cardNumber, "6225880112345678");
        // A seven-digit mobile fails validation, so no order list is created, as checked below.
        type(check, R.id.et_mobile, "1391234");
        check.toGetSMS(null);
        waitForToast("请输入正确的手机号！");
        assertEquals(null, orders(user));
    }

    @Test
    public void reportListRefreshEndsWhenTheReloadIsRefused() {
        signIn(newUser());
        CardevalListActivity reports = launch(CardevalListActivity.class);
        requestsAnswered();
        // Relies on the shared check of a pull-to-refresh whose reload is refused, run after the
        // initial requests have been answered.
        refusedReloadEndsTheRefresh((PullToRefreshListView) view(reports, R.id.pl_data));
    }
}
