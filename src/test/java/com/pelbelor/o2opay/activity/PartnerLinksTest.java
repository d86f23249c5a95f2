/*
 * Tests the partner link lists for a signed-in user. A loan product row starts WebChromeActivity
 * with its title and apply URL, and a credit-assistant article starts OutsideWebActivity with its
 * title and article URL. Each test waits for the list's adapter and then for the expected texts
 * before clicking a row.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;

import org.junit.Before;
import org.junit.Test;

/** Partner links: loan products open in the web screen, credit-assistant articles in the outside web screen. */
public class PartnerLinksTest extends AppTestBase {

    @Before
    public void signedIn() {
        signIn(newUser());
    }

    @Test
    public void loanProductOpensItsApplyPage() {
        LoanActivity loans = launch(LoanActivity.class);
        ListView list = (ListView) view(loans, R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // Both the product name and its tag line must be shown, so the row is filled before it is
        // clicked.
        waitFor(() -> screenText(loans).contains("极速贷") && screenText(loans).contains("最快10分钟放款"));
        // Position 1 is expected to be the product whose apply page ends in /2.
        list.performItemClick(null, 1, 1);
        Intent page = waitForStart(loans);
        assertEquals(WebChromeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("极速贷", page.getStringExtra("title"));
        assertEquals(backend.baseUrl() + "restful/loan/apply/2", page.getStringExtra("url"));
    }

    @Test
    public void creditAssistantArticleOpensItsPage() {
        ZxzsActivity articles = launch(ZxzsActivity.class);
        ListView list = (ListView) view(articles, R.id.list);
        waitFor(() -> list.getAdapter() != null);
        waitFor(() -> screenText(articles).contains("个人征信查询"));
        // Position 0 is the article shown; this plain ListView has no pull header before it.
        list.performItemClick(null, 0, 0);
        Intent page = waitForStart(articles);
        assertEquals(OutsideWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("个人征信查询", page.getStringExtra("title"));
        assertEquals(backend.baseUrl() + "restful/cms/article/31", page.getStringExtra("url"));
    }
}
