/*
 * Tests the soft-article list reached from the promotion screen, with two articles. open() waits
 * for four adapter rows: the header, both articles and the footer. So position 1 is the first
 * article and position 2 the second. A tap on the first opens OutsideWebActivity at the article
 * URL built from its id. With WeChat installed, the second article's share button starts a share
 * whose subject is the title and whose text is the description, a newline and the article URL.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A21 soft articles: a row opens the article, its share button shares the article's link */
public class SoftArticleListActivityTest extends AppTestBase {

    private SoftArticleListActivity articles;
    private ListView rows;

    private void open() {
        signIn(newUser());
        PromotionActivity promotion = launch(PromotionActivity.class);
        promotion.toSoftArticle(null);
        articles = launch(SoftArticleListActivity.class, waitForStart(promotion));
        rows = ((PullToRefreshListView) view(articles, R.id.pl_data)).getRefreshableView();
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4); // header, 2 articles, footer
    }

    @Test
    public void articleWithoutItsOwnLinkOpensTheArticlePageByItsId() {
        open();
        rows.performItemClick(null, 1, 1);
        Intent page = waitForStart(articles);
        assertEquals(OutsideWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("扫码收款,到账快", page.getStringExtra("title"));
        assertEquals(backend.baseUrl() + "restful/cms/article/61", page.getStringExtra("url"));
    }

    @Test
    public void shareHandsTheArticleLinkToWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm makes WeChat present to the package manager,
        // so the first share item can go on to the share intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        open();
        // The row is built straight from the adapter at position 2, so its share button carries
        // the listener the adapter set for that article.
        View second = rows.getAdapter().getView(2, null, rows);
        assertEquals("余额直接还信用卡,免去跑银行", ((TextView) second.findViewById(R.id.txt_des_content)).getText().toString());
        second.findViewById(R.id.lyout_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 微信
        Intent share = waitForStart(articles);
        assertEquals("信用卡还款新方式", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("余额直接还信用卡,免去跑银行\n" + backend.baseUrl() + "restful/cms/article/62",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
