/*
 * Tests the profit summary, the commission list, profit withdrawal and the direct-member list.
 * Each test builds its backend User first, with its records, profit, bank card or invited members,
 * then signs in. The list screens are opened from the Intent the summary tried to start.
 * Withdrawal results are read back from the User's profit and records.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.user.DirectUserListActivity;
import com.pelbelor.o2opay.activity.user.ProfitActivity;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;

import backend.User;

/** A12 profit summary and commission list, A13 withdraw profit */
public class MyProfitActivityTest extends AppTestBase {

    @Test
    public void summaryShowsTodaysCommissionAndTheListShowsIt() {
        User user = newUser();
        // Builds a commission record, then adds the member name and masked account the list row
        // shows; profit is set to the same 8.80.
        Map<String, Object> commission = backend.record("profit", "分润", new BigDecimal("8.80"), "刷卡分润", "已到账");
        commission.put("realName", "李四");
        commission.put("account", "138****0001");
        user.records.add(commission);
        user.profit = new BigDecimal("8.80");
        signIn(user);

        MyProfitActivity summary = launch(MyProfitActivity.class);
        // The one commission counts as today's and as the total: today, total and profit all read
        // 8.80 and yesterday reads 0.00.
        waitFor(() -> text(summary, R.id.txt_today_amount).equals("8.80"));
        assertEquals("8.80", text(summary, R.id.txt_total_amount));
        assertEquals("0.00", text(summary, R.id.txt_yesterday_amount));
        assertEquals("8.80", text(summary, R.id.txt_profit_amount));

        summary.toProfit(null);
        Intent next = waitForStart(summary);
        assertEquals(ProfitActivity.class.getName(), next.getComponent().getClassName());
        ProfitActivity list = launch(ProfitActivity.class, next);
        ListView rows = ((PullToRefreshListView) view(list, R.id.pl_data)).getRefreshableView();
        // Three adapter positions: the pull header, the one commission row and the footer.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3); // header, 1 row, footer
        // Position 1 is the commission row.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("李四", ((TextView) row.findViewById(R.id.txt_realName)).getText().toString());
        assertEquals("8.80", ((TextView) row.findViewById(R.id.txt_amount)).getText().toString());
        assertEquals("刷卡分润", ((TextView) row.findViewById(R.id.txt_type)).getText().toString());
    }

    @Test
    public void failedPullToRefreshEndsTheRefreshIndicator() {
        signIn(newUser());
        ProfitActivity list = launch(ProfitActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) view(list, R.id.pl_data);
        // The first page must be loaded before the reload is tried.
        waitFor(() -> pull.getRefreshableView().getAdapter() != null);
        refusedReloadEndsTheRefresh(pull);
    }

    @Test
    public void withdrawingProfitMovesTheWholeBalanceToAWithdrawalRecord() {
        User user = newUser();
        user.realName = "张三";
        user.bankName = "招商银行";
        user.bankAccount = "6225880000001234";
        user.profit = new BigDecimal("12.50");
        signIn(user);

        MyProfitActivity summary = launch(MyProfitActivity.class);
        summary.toWithDraw(null);
        // The withdrawal screen is launched with the Intent the summary tried to start.
        ProfitPackageActivity withdraw = launch(ProfitPackageActivity.class, waitForStart(summary));
        waitFor(() -> text(withdraw, R.id.txt_tixian_total).equals("12.50"));
        assertEquals("招商银行", text(withdraw, R.id.txt_bank));
        later();
        withdraw.toWithDraw(null);
        waitForToast("提现申请成功!");
        assertTrue(withdraw.isFinishing());
        // signum is 0 for a zero of any scale, so 0 and 0.00 both pass.
        assertEquals(0, user.profit.signum());
        Map<String, Object> record = user.records.get(user.records.size() - 1);
        assertEquals("分润提现", record.get("type"));
        // The record carries the whole 12.50 balance.
        assertEquals("12.50", record.get("amount"));
    }

    @Test
    public void withdrawingWithoutProfitIsRefusedAndTheScreenStays() {
        User user = newUser();
        // Profit is left unset, and the screen shows 0.00.
        user.bankAccount = "6225880000001234";
        signIn(user);
        ProfitPackageActivity withdraw = launch(ProfitPackageActivity.class);
        waitFor(() -> text(withdraw, R.id.txt_tixian_total).equals("0.00"));
        withdraw.toWithDraw(null);
        waitForToast("暂无可提现的分润");
        // Refused: the screen stays open and no record is added.
        assertFalse(withdraw.isFinishing());
        assertTrue(user.records.isEmpty());
    }

    @Test
    public void myContactsListsEveryDirectMemberWhateverTheirRank() {
        User me = newUser();
        // Passing me.mobile as the third argument registers both accounts under this user; the
        // second gets vipStatus "10".
        backend.addUser(newMobile(), "pwd123", me.mobile);
        backend.addUser(newMobile(), "pwd123", me.mobile).vipStatus = "10";
        signIn(me);
        MyProfitActivity summary = launch(MyProfitActivity.class);
        summary.toWdrm(null);
        Intent next = waitForStart(summary);
        assertEquals(DirectUserListActivity.class.getName(), next.getComponent().getClassName());
        DirectUserListActivity members = launch(DirectUserListActivity.class, next);
        ListView rows = ((PullToRefreshListView) view(members, R.id.pl_data)).getRefreshableView();
        waitFor(() -> rows.getAdapter() != null);
        // Both members are listed despite their different vipStatus.
        assertEquals(4, rows.getAdapter().getCount()); // header, two members, footer
    }
}
