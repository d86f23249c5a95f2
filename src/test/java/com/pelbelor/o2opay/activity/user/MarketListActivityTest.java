package com.pelbelor.o2opay.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.receive.JdPayWebActivity;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import org.junit.Test;

import backend.User;

/** A15 market centre: my market / my partners, a row opens the agent's trade volume page */
public class MarketListActivityTest extends AppTestBase {

    /**
     * Polls until the adapter holds header, row and footer, which is a count of 3. It also
     * requires the name shown at position 1 to match; getView(1, null, rows) inflates a fresh row,
     * so the check reads what the adapter would render rather than a recycled view.
     */
    private static void waitForOneRow(ListView rows, String realName) {
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3 // header, one row, footer
                && realName.equals(((TextView) rows.getAdapter().getView(1, null, rows)
                        .findViewById(R.id.txt_realName)).getText().toString()));
    }

    @Test
    public void rowsOpenTheTradeVolumeOfThatAgent() {
        User me = newUser();
        me.merchantRank = "10";
        // The third argument is the inviter's mobile, so the agent sits under me and the partner
        // under the agent.
        User agent = backend.addUser(newMobile(), "pwd123", me.mobile);
        agent.realName = "钱七";
        User partner = backend.addUser(newMobile(), "pwd123", agent.mobile);
        partner.realName = "孙八";
        signIn(me);

        MarketListActivity market = launch(MarketListActivity.class);
        ListView rows = ((PullToRefreshListView) view(market, R.id.pl_data)).getRefreshableView();
        waitForOneRow(rows, "钱七");
        // Position 1 is used because position 0 is the pull-to-refresh header.
        rows.performItemClick(null, 1, 1);
        Intent page = waitForStart(market);
        assertEquals(JdPayWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("代理交易量", page.getStringExtra("title"));
        String url = page.getStringExtra("url");
        assertEquals(backend.baseUrl() + "restful/market/trade?userId=" + me.userId + "&accessToken=" + me.token
                + "&queryType=1&disUserId=" + agent.userId, url);
        JdPayWebActivity web = launch(JdPayWebActivity.class, page);
        assertEquals(url, shadowOf((WebView) view(web, R.id.webview)).getLastLoadedUrl());

        later();
        // The second tab reuses the same ListView, so rows keeps working after the adapter reloads
        // with the partner.
        market.categoryClick(market.getWindow().getDecorView().findViewWithTag("102"));
        waitForOneRow(rows, "孙八");
        rows.performItemClick(null, 1, 1);
        assertEquals(true, waitForStart(market).getStringExtra("url").endsWith("&queryType=2&disUserId=" + partner.userId));
    }
}
