/*
 * Opens the headline list, waits for the adapter and for the headline text on screen, then taps
 * position 1, the first row after the header. WebChromeActivity must start with the headline as
 * its title. Once launched, it must show that title and load the article URL built from id 1.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import org.junit.Test;

/** Headlines: a headline without its own link opens the article page by its id. */
public class TopLineListActivityTest extends AppTestBase {

    @Test
    public void headlineOpensItsArticle() {
        signIn(newUser());
        TopLineListActivity headlines = launch(TopLineListActivity.class);
        ListView list = ((PullToRefreshListView) view(headlines, R.id.pl_data)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        // The adapter can be set before its rows arrive, so the headline text on screen is awaited
        // too.
        waitFor(() -> screenText(headlines).contains("平台上线公告"));
        list.performItemClick(null, 1, 1);
        Intent toPage = waitForStart(headlines);
        assertEquals(WebChromeActivity.class.getName(), toPage.getComponent().getClassName());
        assertEquals("平台上线公告", toPage.getStringExtra("title"));

        WebChromeActivity page = launch(WebChromeActivity.class, toPage);
        assertEquals("平台上线公告", text(page, R.id.txt_title));
        assertEquals(backend.baseUrl() + "restful/cms/article/1",
                shadowOf((WebView) view(page, R.id.webview)).getLastLoadedUrl());
    }
}
