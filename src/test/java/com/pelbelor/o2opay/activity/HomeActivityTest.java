/*
 * Tests the home screen for a newly signed-in user who has no real-name approval yet. It covers
 * the launcher's next button, the home tab's headline marquee, and the service grid's real-name
 * gate. It also covers the discover tab's article list with paging and refresh, and the my tab's
 * sign-out. Each test clicks views directly, then either reads the Intent the screen tried to
 * start through waitForStart or waits for screen text or a toast. Expected texts come from the
 * backend's seeded lists through seedTitle, so the assertions follow whatever the backend seeds.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.user.LoginActivity;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;

/** The start: launcher, the home screen and its tabs (issue 9). */
public class HomeActivityTest extends AppTestBase {

    /**
     * Set up by signedInHome before each test; launcherLeadsToSignIn launches its own screen and
     * leaves this one unused.
     */
    private HomeActivity home;

    /**
     * The sign-in comes before the launch, so the home screen opens as the new user.
     */
    @Before
    public void signedInHome() {
        signIn(newUser());
        home = launch(HomeActivity.class);
    }

    /**
     * Returns the title of the first entry of the named seeded list; get(0) throws if that list is
     * empty, and String.valueOf turns a missing title into the text "null".
     */
    private static String seedTitle(String list) {
        return String.valueOf(backend.seed(list).get(0).get("title"));
    }

    @Test
    public void launcherLeadsToSignIn() {
        MLauncherActivity launcher = launch(MLauncherActivity.class);
        launcher.findViewById(R.id.btn_go_next).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStart(launcher).getComponent().getClassName());
    }

    @Test
    public void homeTabShowsHeadlinesAndNoticeAndOpensTheHeadlines() {
        // Both the first article title and the first message title must be on screen before the
        // marquee is touched, so both requests have been answered.
        waitFor(() -> screenText(home).contains(seedTitle("articles")) && screenText(home).contains(seedTitle("messages")));
        ViewGroup marquee = (ViewGroup) home.findViewById(R.id.upview1);
        marquee.getChildAt(0).performClick();
        assertEquals(TopLineListActivity.class.getName(), waitForStart(home).getComponent().getClassName());
    }

    @Test
    public void headlinesShowOnceWhenTheHomeViewIsMadeAgain() {
        ViewGroup marquee = (ViewGroup) home.findViewById(R.id.upview1);
        waitFor(() -> marquee.getChildCount() > 0);
        // The page count after the first load is the expected count once the view has been
        // rebuilt.
        int pages = marquee.getChildCount();
        FragmentManager fm = home.getSupportFragmentManager();
        // "101" is the tag the main fragment is found by; detaching and re-attaching it with
        // commitNow destroys and rebuilds its view at once, in that order.
        Fragment main = fm.findFragmentByTag("101");
        fm.beginTransaction().detach(main).commitNow();
        fm.beginTransaction().attach(main).commitNow();
        // Lets any reload started by the rebuilt view finish, so a second copy of the headlines
        // would already be added when the count is read.
        requestsAnswered();
        // upview1 is looked up again because the rebuilt fragment holds a new view instance.
        assertEquals(pages, ((ViewGroup) home.findViewById(R.id.upview1)).getChildCount());
    }

    @Test
    public void gridItemIsGatedBeforeRealNameApproval() {
        GridView grid = (GridView) home.findViewById(R.id.gd);
        // Position 1 is refused for the unapproved user while position 2 still opens its screen,
        // so the gate applies per item, not to the whole grid.
        grid.performItemClick(null, 1, 1);
        waitForToast("请先实名认证!");
        grid.performItemClick(null, 2, 2);
        assertEquals(SKActivity.class.getName(), waitForStart(home).getComponent().getClassName());
    }

    @Test
    public void discoverTabListsTheArticlesAndOpensOne() {
        home.findViewById(R.id.txt_tab_find).performClick();
        // A wait whose condition holds at once, giving the screen a pass after the tab switch
        // before rlayout_tab_2 is clicked.
        waitFor(() -> true);
        home.findViewById(R.id.rlayout_tab_2).performClick();
        waitFor(() -> screenText(home).contains(seedTitle("howPromotion")));
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.pl_data)).getRefreshableView();
        // Position 1 opens the first seeded article, as the title assertion below shows.
        list.performItemClick(null, 1, 1);
        Intent article = waitForStart(home);
        assertEquals(WebChromeActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(seedTitle("howPromotion"), article.getStringExtra("title"));
    }

    /** the discover tab's article list, once its first page shows */
    private PullToRefreshListView discoverList() {
        // The same steps as discoverTabListsTheArticlesAndOpensOne, kept here for the paging and
        // refresh tests.
        home.findViewById(R.id.txt_tab_find).performClick();
        waitFor(() -> true);
        home.findViewById(R.id.rlayout_tab_2).performClick();
        waitFor(() -> screenText(home).contains(seedTitle("howPromotion")));
        return (PullToRefreshListView) home.findViewById(R.id.pl_data);
    }

    @Test
    public void discoverListAddsTheNextPageUnderTheFirst() {
        ListView list = discoverList().getRefreshableView();
        // The adapter's last position is the footer; clicking its view asks for the next page.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        requestsAnswered();
        // Header and footer rows are subtracted, so only article rows are compared with the full
        // seeded list; this holds only if the second page is added under the first and not in
        // place of it.
        assertEquals(backend.seed("howPromotion").size(),
                list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void discoverListRefreshEnds() {
        PullToRefreshListView pull = discoverList();
        pullToRefresh(pull);
        // The indicator must be on right after the pull and must turn off once the reload has been
        // answered.
        assertTrue(refreshing(pull));
        waitFor(() -> !refreshing(pull));
    }

    @Test
    public void myTabShowsTheAccountAndSignsOut() {
        home.findViewById(R.id.txt_tab_my).performClick();
        // Waits for the unapproved account status shown on the my tab.
        waitFor(() -> screenText(home).contains("未实名"));
        home.findViewById(R.id.lyout_loginout).performClick();
        Intent login = waitForStart(home);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The home screen's views still hold the sign-out row's text after the login screen has
        // been started.
        assertTrue(screenText(home).contains("退出登录"));
    }
}
