/*
 * Covers the smart repayment plan on a card in the user's "planCards". makePlan fills
 * MakePlanActivity with 300.00 to repay and 200.00 of capital and returns the preview Intent,
 * which IrPlanPreActivity then confirms against the user's cash. The tests check the fee, the row
 * count and the balance taken, the recharge offer when cash is short, and the running plan and its
 * bills. They also check how a screen handles an answer altered through answer(), and the card
 * actions on the grid of IrBankCardInfoActivity.
 */
package com.pelbelor.o2opay.activity.irepayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.receive.JdPayWebActivity;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.math.BigDecimal;

import org.junit.Test;

import backend.Fail;
import backend.User;

/** 智能还款: make and confirm a plan, a short balance, the running plan and its bills, unbinding a card. */
public class RepaymentPlanTest extends IrTestBase {

    /** on MakePlan: 300.00 to repay with 200.00 capital on the next two days; returns the preview's Intent */
    private static Intent makePlan(Intent makePlanIntent) {
        MakePlanActivity make = launch(MakePlanActivity.class, makePlanIntent);
        // Waiting for the bank name makes sure the card has loaded before the form is filled in.
        waitFor(() -> "招商银行".equals(text(make, R.id.txt_bank_name)));
        type(make, R.id.et_amount, "300");
        type(make, R.id.et_capital, "200");
        MaterialCalendarView calendar = (MaterialCalendarView) view(make, R.id.calendarView);
        calendar.setDateSelected(date(1), true);
        calendar.setDateSelected(date(2), true);
        make.toConfirm(null);
        Intent preview = waitForStart(make);
        finished(make);
        return preview;
    }

    private static Intent makePlanFor(String bankCardId) {
        // MakePlan and the card info screen are both launched with only the card's id.
        return new Intent().putExtra("bankCardId", bankCardId);
    }

    private static IrPlanListActivity cardList() {
        IrPlanListActivity list = launch(IrPlanListActivity.class);
        waitFor(() -> ((ListView) view(list, R.id.list)).getAdapter() != null);
        return list;
    }

    @Test
    public void planIsPreviewedAndConfirmed() {
        User user = verifiedUser();
        user.cash = new BigDecimal("1000.00");
        String cardId = addCard(user, "planCards", day(10));

        IrPlanListActivity list = cardList();
        // Row 1 is the card, past the header row; a card with no running plan opens its info
        // screen.
        tapRow((ListView) view(list, R.id.list), 1);
        Intent cardInfo = waitForStart(list);
        assertEquals(IrBankCardInfoActivity.class.getName(), startedClass(cardInfo));
        IrBankCardInfoActivity info = launch(IrBankCardInfoActivity.class, cardInfo);
        waitFor(() -> "招商银行".equals(text(info, R.id.txt_bank_name)));
        info.toMakePlan(null);

        Intent pre = makePlan(waitForStart(info));
        assertEquals("计划预览", pre.getStringExtra("title"));
        // Traced: 0.75% of 300.00 is 2.25, and 2 repayments × 1.00 add 2.00, giving the 4.25 fee
        // checked below.
        IrPlanPreActivity preview = launch(IrPlanPreActivity.class, pre);
        // fee: 0.75% of 300.00 plus 1.00 for each of the 2 repayments
        assertEquals("手续费:4.25元", text(preview, R.id.txt_fee));
        // The preview shows 4 rows for the two chosen days.
        assertEquals(4, rows((ListView) view(preview, R.id.list)));

        preview.toConfirm(null);
        waitForToast("计划生成成功!");
        finished(preview);
        // Confirmation changes the card's status from the "10" set by addCard to "20".
        assertEquals("20", card(user, "planCards", cardId).get("status"));
        // 1000.00 minus the 200.00 of capital and the 4.25 fee leaves 795.75.
        assertEquals(new BigDecimal("795.75"), user.cash);
    }

    @Test
    public void shortBalanceOffersRecharge() {
        User user = verifiedUser();
        user.cash = new BigDecimal("50.00");
        String cardId = addCard(user, "planCards", day(10));
        IrPlanPreActivity preview = launch(IrPlanPreActivity.class, makePlan(makePlanFor(cardId)));

        preview.toConfirm(null);
        // With 50.00 against the 204.25 needed, confirm shows a dialog instead of the success
        // toast.
        waitFor(() -> latestAlert() != null && latestAlert().isShowing());
        // The negative button is the recharge choice in this dialog.
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent web = waitForStart(preview);
        // The check below ends in "&", so more parameters must follow the amount, and 154.25
        // cannot match a longer number.
        assertEquals(JdPayWebActivity.class.getName(), startedClass(web));
        // capital 200.00 + fee 4.25 - balance 50.00
        assertTrue(web.getStringExtra("url"),
                web.getStringExtra("url").contains("restful/payment/recharge?userId=" + user.userId + "&amount=154.25&"));
        // A refused confirm leaves both the card's status and the cash as they were.
        assertEquals("10", card(user, "planCards", cardId).get("status"));
        assertEquals(new BigDecimal("50.00"), user.cash);
    }

    @Test
    public void blankAmountIsRefused() {
        User user = verifiedUser();
        MakePlanActivity make = launch(MakePlanActivity.class, makePlanFor(addCard(user, "planCards", day(10))));
        waitFor(() -> "招商银行".equals(text(make, R.id.txt_bank_name)));
        type(make, R.id.et_capital, "200");
        make.toConfirm(null);
        // The capital alone is not enough; a blank amount gets the same toast as the non-numeric
        // one in the next test.
        waitForToast("请输入正确的金额!");
    }

    @Test
    public void nonNumericAmountIsRefused() {
        User user = verifiedUser();
        MakePlanActivity make = launch(MakePlanActivity.class, makePlanFor(addCard(user, "planCards", day(10))));
        // "." cannot be read as a number and is refused like a blank amount.
        type(make, R.id.et_amount, ".");
        type(make, R.id.et_capital, "200");
        make.toConfirm(null);
        waitForToast("请输入正确的金额!");
    }

    @Test
    public void runningPlanShowsItsRowsAndTheBills() {
        User user = verifiedUser();
        user.cash = new BigDecimal("1000.00");
        IrPlanPreActivity preview = launch(IrPlanPreActivity.class, makePlan(makePlanFor(addCard(user, "planCards", day(10)))));
        preview.toConfirm(null);
        waitForToast("计划生成成功!");

        IrPlanListActivity list = cardList();
        // With a plan confirmed, the card row now opens IrPlanInfoActivity.
        tapRow((ListView) view(list, R.id.list), 1);
        Intent running = waitForStart(list);
        assertEquals(IrPlanInfoActivity.class.getName(), startedClass(running));
        IrPlanInfoActivity plan = launch(IrPlanInfoActivity.class, running);
        waitFor(() -> rows((ListView) view(plan, R.id.list)) == 4);
        // The running plan shows the same fee as its preview.
        assertEquals("手续费:4.25元", text(plan, R.id.txt_fee));

        // later() lets the tap interval pass after the row tap on the same list.
        later();
        list.toZhangdan(null);
        IrBillListActivity bills = launch(IrBillListActivity.class, waitForStart(list));
        ListView billRows = ((com.pelbelor.o2opay.common.view.pull.PullToRefreshListView) view(bills, R.id.pl_data))
                .getRefreshableView();
        // The bills list as many rows as the plan, 4.
        waitFor(() -> rows(billRows) == 4);
    }

    @Test
    public void cardAnswerWithoutItsDataIsAnError() {
        User user = verifiedUser();
        // Every rcard_info request is answered with null in place of the usual reply, so the card
        // screen gets an answer without data.
        answer("restful/bankCard/rcard_info", usual -> r -> null);
        launch(IrBankCardInfoActivity.class, makePlanFor(addCard(user, "planCards", day(10))));
        waitForToast("获取数据失败!");
    }

    @Test
    public void failedRefreshOfTheBillsEndsTheRefresh() {
        verifiedUser();
        IrBillListActivity bills = launch(IrBillListActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) view(bills, R.id.pl_data);
        waitFor(() -> pull.getRefreshableView().getAdapter() != null);
        // From here on, every billlist request fails with the server's reason, after the first
        // load above has already succeeded.
        answer("restful/repayplan/billlist", usual -> r -> { throw new Fail("服务器繁忙,请稍后重试"); });
        pullToRefresh(pull);
        // The refresh header shows right after the pull.
        assertTrue(refreshing(pull));
        // Waiting for the header content to be hidden shows that the failed request still ends the
        // refresh.
        waitFor(() -> pull.findViewById(R.id.pull_to_refresh_content).getVisibility() == View.GONE);
    }

    @Test
    public void cardIsUnbound() {
        User user = verifiedUser();
        String cardId = addCard(user, "planCards", day(10));
        IrBankCardInfoActivity info = launch(IrBankCardInfoActivity.class, makePlanFor(cardId));
        waitFor(() -> "招商银行".equals(text(info, R.id.txt_bank_name)));
        GridView grid = (GridView) view(info, R.id.gd);

        // Grid position 2 is the unbind action, which asks for confirmation first.
        grid.performItemClick(null, 2, 2);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("解绑成功!");
        // After confirmation the card is gone from the user's planCards.
        assertNull(card(user, "planCards", cardId));
    }

    @Test
    public void otherCardActionsAreNotOpen() {
        User user = verifiedUser();
        IrBankCardInfoActivity info = launch(IrBankCardInfoActivity.class, makePlanFor(addCard(user, "planCards", day(10))));
        ((GridView) view(info, R.id.gd)).performItemClick(null, 0, 0);
        // Grid position 0 is one of the actions not open yet, which only shows a toast.
        waitForToast("该功能暂未开放!");
    }
}
