/*
 * Follows the credit-limit increase path across four screens, launching each one from the intent
 * the previous one started. The bank list passes bankId 1 to the ways screen, whose rows carry a
 * call button and an SMS button. Its tips entry forwards the same bankId to the tips list, and a
 * tip opens OutsideWebActivity, which loads the article URL into its WebView. A second test checks
 * that the tips list's refresh ends when its reload is refused.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Credit-limit increase: bank → the bank's ways (call or text the bank) → tips → the tip's page. */
public class CreditIncreaseTest extends AppTestBase {

    @Test
    public void bankWaysCallOrTextTheBankAndLeadToItsTips() {
        signIn(newUser());
        IncreaseBankActivity banks = launch(IncreaseBankActivity.class);
        ListView bankList = (ListView) view(banks, R.id.list);
        waitFor(() -> bankList.getAdapter() != null);
        waitFor(() -> screenText(banks).contains("中国工商银行"));
        bankList.performItemClick(null, 0, 0);
        Intent toWays = waitForStart(banks);
        assertEquals(CreditnIcreaseActivity.class.getName(), toWays.getComponent().getClassName());
        assertEquals("1", toWays.getStringExtra("bankId"));

        CreditnIcreaseActivity ways = launch(CreditnIcreaseActivity.class, toWays);
        ListView wayList = (ListView) view(ways, R.id.list);
        // Waits for exactly two ways: the call row at 0 and the SMS row at 1.
        waitFor(() -> wayList.getAdapter() != null && wayList.getAdapter().getCount() == 2);
        // The button is taken from a row view built by the adapter, so its click runs the
        // adapter's own handler.
        Button call = (Button) wayList.getAdapter().getView(0, null, wayList).findViewById(R.id.btn_send);
        assertEquals("拨打", call.getText().toString());
        call.performClick();
        // The first tap without CALL_PHONE only requests the permission.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(ways).getLastRequestedPermission().requestedPermissions[0]);
        // Discards the permission-request start so the next read returns the call intent.
        shadowOf(ways).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        call.performClick();
        Intent dial = shadowOf(ways).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:95588", dial.getDataString());
        Button sms = (Button) wayList.getAdapter().getView(1, null, wayList).findViewById(R.id.btn_send);
        assertEquals("发短信", sms.getText().toString());
        sms.performClick();
        Intent text = shadowOf(ways).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals("smsto:95588", text.getDataString());
        assertEquals("测试", text.getStringExtra("sms_body"));

        ways.toTejq(null);
        Intent toTips = waitForStart(ways);
        // The ways screen forwards its own bankId to the tips list.
        assertEquals("1", toTips.getStringExtra("bankId"));
        TejqListActivity tips = launch(TejqListActivity.class, toTips);
        ListView tipList = ((PullToRefreshListView) view(tips, R.id.pl_data)).getRefreshableView();
        waitFor(() -> tipList.getAdapter() != null);
        waitFor(() -> screenText(tips).contains("工行信用卡提额技巧"));
        // Position 1 is the first tip, after the pull-to-refresh header.
        tipList.performItemClick(null, 1, 1);
        Intent toPage = waitForStart(tips);
        assertEquals(OutsideWebActivity.class.getName(), toPage.getComponent().getClassName());
        assertEquals("提额攻略", toPage.getStringExtra("title"));

        OutsideWebActivity page = launch(OutsideWebActivity.class, toPage);
        // The load is checked on the WebView itself, which must have received the article 11 URL.
        assertEquals(backend.baseUrl() + "restful/cms/article/11",
                shadowOf((WebView) view(page, R.id.webview)).getLastLoadedUrl());
        assertEquals("提额攻略", text(page, R.id.txt_title));
    }

    @Test
    public void tipsRefreshEndsWhenTheReloadIsRefused() {
        signIn(newUser());
        // Launched directly with bankId 1, the extra the ways screen passes on.
        TejqListActivity tips = launch(TejqListActivity.class, new Intent().putExtra("bankId", "1"));
        waitFor(() -> screenText(tips).contains("工行信用卡提额技巧"));
        refusedReloadEndsTheRefresh((PullToRefreshListView) view(tips, R.id.pl_data));
    }
}
