/*
 * Checks the trade record lists of TradeListActivity and FindActivity against records placed
 * directly on the user. rows() builds each adapter row between the header and footer views and
 * reads its remarks text. waitForRows also needs exactly one footer before it counts. The tests
 * cover newest-first paging of ten rows with a load-more row, one tab per transfer way, a reply
 * for an abandoned tab that must not be added, and the same tabs on FindActivity.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import backend.User;

/** 交易记录 (A11): TradeListActivity from 快捷收款 [toTrade], all tabs and paging; FindActivity, its copy */
public class RecordListsTest extends AppTestBase {

    /**
     * Each record gets amount 10.00 and status 处理中; a non-null way becomes transferWay, which the
     * withdraw tabs filter on.
     */
    private static void addRecord(User user, String kind, String remarks, String way) {
        Map<String, Object> rec = backend.record(kind, remarks, new BigDecimal("10.00"), "type", "处理中");
        if (way != null) rec.put("transferWay", way);
        user.records.add(rec);
    }

    private static ListView list(Activity screen) {
        return ((PullToRefreshListView) view(screen, R.id.pl_data)).getRefreshableView();
    }

    /** the remarks of the rows on the list (the last item is the "load more" footer) */
    private static List<String> rows(Activity screen) {
        ListView list = list(screen);
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        // The loop skips header views at the start and footer views at the end; with no adapter
        // yet it never runs and the list comes back empty.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++)
            out.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.txt_remarks)).getText().toString());
        return out;
    }

    private static void waitForRows(Activity screen, int count) {
        // Requiring one footer keeps the wait going until the load-more row is in place, not just
        // the data rows.
        waitFor(() -> list(screen).getFooterViewsCount() == 1 && rows(screen).size() == count);
    }

    private static void tab(Activity screen, String tag) {
        later();
        ((TradeListActivity) screen).categoryClick(screen.getWindow().getDecorView().findViewWithTag(tag));
    }

    @Test
    public void receiptsArePagedByTheLoadMoreRow() {
        User user = signIn(newUser());
        // Twelve receipts against a page of ten: the first page shows 收款12 down to 收款3, and the
        // load-more row brings in 收款2 and 收款1.
        for (int i = 1; i <= 12; i++) addRecord(user, "payment", "收款" + i, null);
        TradeListActivity screen = launch(TradeListActivity.class);
        waitForRows(screen, 10);
        assertEquals("收款12", rows(screen).get(0));
        View row = list(screen).getAdapter().getView(list(screen).getHeaderViewsCount(), null, list(screen));
        assertEquals("10.00", ((TextView) row.findViewById(R.id.txt_amount)).getText().toString());
        assertEquals("处理中", ((TextView) row.findViewById(R.id.txt_status)).getText().toString());

        ListAdapter adapter = list(screen).getAdapter();
        // The last adapter position is the footer, so clicking it asks for the next page.
        adapter.getView(adapter.getCount() - 1, null, list(screen)).performClick();
        waitForRows(screen, 12);
        assertEquals("收款1", rows(screen).get(11));
    }

    @Test
    public void eachTabListsItsOwnRecords() {
        User user = signIn(newUser());
        addRecord(user, "payment", "快捷收款", null);
        // Each pair maps a tab tag to a transferWay; one withdraw record is added per way, so each
        // tab should show exactly its own row.
        String[][] tabs = {{"102", "3"}, {"103", "5"}, {"105", "2"}, {"106", "1"}, {"107", "9"}, {"108", "11"}};
        for (String[] t : tabs) addRecord(user, "withdraw", "way" + t[1], t[1]);
        TradeListActivity screen = launch(TradeListActivity.class);
        waitForRows(screen, 1);
        for (String[] t : tabs) {
            tab(screen, t[0]);
            waitFor(() -> rows(screen).equals(java.util.Collections.singletonList("way" + t[1])));
        }
        tab(screen, "101");
        // Tag 101 returns to the payment tab, which shows only the payment record.
        waitFor(() -> rows(screen).equals(java.util.Collections.singletonList("快捷收款")));
    }

    @Test
    public void lateAnswerForTheTabLeftIsNotAdded() throws Exception {
        User user = signIn(newUser());
        addRecord(user, "payment", "快捷收款", null);
        addRecord(user, "withdraw", "加急提现", "1");
        CountDownLatch paymentsAsked = new CountDownLatch(1), leave = new CountDownLatch(1);
        // The payment answer blocks on leave until the test has switched tabs, so its reply
        // arrives after tab 106 is showing.
        answer("restful/record/payment", usual -> r -> {
            paymentsAsked.countDown();
            leave.await();
            return usual.call(r);
        });
        TradeListActivity screen = launch(TradeListActivity.class);
        // Waits until the payment request is in flight before switching, so the tab change is sure
        // to come after the request started.
        paymentsAsked.await();
        tab(screen, "106");
        waitForRows(screen, 1);
        leave.countDown();
        // After the late payment reply has been handled, the list must still hold only the
        // withdraw row.
        requestsAnswered();
        assertEquals(java.util.Collections.singletonList("加急提现"), rows(screen));
    }

    @Test
    public void findScreenListsTheSameRecords() {
        User user = signIn(newUser());
        addRecord(user, "payment", "快捷收款", null);
        addRecord(user, "withdraw", "加急提现", "1");
        FindActivity screen = launch(FindActivity.class);
        waitForRows(screen, 1);
        later();
        screen.categoryClick(screen.getWindow().getDecorView().findViewWithTag("106"));
        waitFor(() -> rows(screen).equals(java.util.Collections.singletonList("加急提现")));
    }
}
