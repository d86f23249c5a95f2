/*
 * Checks the message centre screen against the test backend. Opening a message should start the
 * web screen with the right title and URL, and a refused reload should end the pull-to-refresh
 * state. Each test signs in a fresh user and then waits for the list adapter before it touches any
 * rows.
 */
package com.pelbelor.o2opay.activity.jpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.WebActivity;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import org.junit.Test;

import backend.User;

/** Message centre: a message opens its page in the web screen, with the site and user; a failed reload ends the refresh. */
public class PushMsgListActivityTest extends AppTestBase {

    @Test
    public void messageOpensItsPage() {
        User user = signIn(newUser());
        PushMsgListActivity messages = launch(PushMsgListActivity.class);
        ListView list = ((PullToRefreshListView) view(messages, R.id.pl_data)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        // Both the title and the time must appear, so the click below lands on a row that is
        // already drawn.
        waitFor(() -> screenText(messages).contains("系统升级通知") && screenText(messages).contains("2018-01-06 09:00:00"));
        // This clicks position 1, not 0. The refreshable list carries a header row ahead of the
        // first message, as the indirect member list in this document shows with its count of
        // three rows for one member.
        list.performItemClick(null, 1, 1);
        Intent toPage = waitForStart(messages);
        assertEquals(WebActivity.class.getName(), toPage.getComponent().getClassName());
        assertEquals("消息中心", toPage.getStringExtra("title"));

        WebActivity page = launch(WebActivity.class, toPage);
        assertEquals("消息中心", text(page, R.id.txt_title));
        // The URL joins the message id 51, site 1 and the signed-in user's id. It is read from the
        // WebView shadow's last loaded URL, so only the final load counts.
        assertEquals(backend.baseUrl() + "restful/cms/pushMsg/51?siteId=1&userId=" + user.userId,
                shadowOf((WebView) view(page, R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void failedPullToRefreshEndsTheRefreshIndicator() {
        signIn(newUser());
        PushMsgListActivity messages = launch(PushMsgListActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) view(messages, R.id.pl_data);
        waitFor(() -> pull.getRefreshableView().getAdapter() != null);
        refusedReloadEndsTheRefresh(pull);
    }
}
