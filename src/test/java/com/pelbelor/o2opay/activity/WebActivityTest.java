package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.receive.JdPayWebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.User;

/** the web screens 快捷收款 opens: 限额说明 (WebActivity, own site) and the pay page (JdPayWebActivity, as given) */
public class WebActivityTest extends AppTestBase {

    @Test
    public void ownPagesCarryTheSiteAndUserAndPayPagesOpenAsGiven() {
        User user = signIn(newUser());
        SKActivity sk = launch(SKActivity.class);
        sk.toQuotaDesc(null);
        // toQuotaDesc only starts WebActivity, so the test launches it from the recorded Intent to
        // see what it loads.
        Intent quota = shadowOf(sk).getNextStartedActivity();
        WebActivity web = launch(WebActivity.class, quota);
        assertEquals("限额说明", text(web, R.id.txt_title));
        WebView page = (WebView) view(web, R.id.webview);
        assertEquals(quota.getStringExtra("url") + "?siteId=" + web.getString(R.string.site_id) + "&userId=" + user.userId,
                shadowOf(page).getLastLoadedUrl());

        Intent pay = new Intent(RuntimeEnvironment.getApplication(), JdPayWebActivity.class);
        pay.putExtra("url", backend.baseUrl() + "restful/payment/receive?userId=" + user.userId + "&bankCardId=5");
        JdPayWebActivity payWeb = launch(JdPayWebActivity.class, pay);
        // No parameters are added to a pay page, so the loaded URL equals the extra exactly.
        assertEquals(pay.getStringExtra("url"), shadowOf((WebView) view(payWeb, R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void wechatPayLinksAreHandedToTheWechatApp() {
        Intent pay = new Intent(RuntimeEnvironment.getApplication(), JdPayWebActivity.class);
        pay.putExtra("url", backend.baseUrl() + "restful/payment/receive");
        JdPayWebActivity screen = launch(JdPayWebActivity.class, pay);
        WebView page = (WebView) view(screen, R.id.webview);
        String link = "weixin://wxpay/bizpayurl?pr=abc";
        // A return value of true means the WebView does not load the link itself.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        Intent app = shadowOf(screen).getNextStartedActivity();
        // Joining the action and the data into one string lets a single assertion report both when
        // either one differs.
        assertEquals(Intent.ACTION_VIEW + " " + link, app.getAction() + " " + app.getDataString());
    }
}
