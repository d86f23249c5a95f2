/*
 * Covers the 精养 card flow. A card is added from IrCbdHomeActivity, a plan is made on
 * MakeBcPlanActivity, then previewed and confirmed on IrBcPlanPreActivity, after which the running
 * plan and its bills are listed. makePlan must run before confirm, because confirm needs the
 * preview Intent that makePlan returns; both wait for their screen to finish. Cards go into the
 * user's "cbdCards" list through addCard and are read back through card to see what confirming or
 * deleting changed.
 */
package com.pelbelor.o2opay.activity.irepayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import backend.User;

/** 商圈精养卡: adding a card, making and confirming a plan in an area, the running plan and its bills. */
public class BcPlanTest extends IrTestBase {

    /**
     * Opens the card list and waits until the card query has given it an adapter.
     */
    private static IrBcPlanListActivity cardList() {
        IrBcPlanListActivity list = launch(IrBcPlanListActivity.class);
        waitFor(() -> ((ListView) view(list, R.id.list)).getAdapter() != null);
        return list;
    }

    /** from the card list: the card's row → MakeBcPlan, 100.00 a day in 2 spends in 广东省 深圳市 on the next 2 days */
    private static Intent makePlan() {
        IrBcPlanListActivity list = cardList();
        // Row 1 is the first card, past the list's header row.
        tapRow((ListView) view(list, R.id.list), 1);
        Intent start = waitForStart(list);
        assertEquals(MakeBcPlanActivity.class.getName(), startedClass(start));
        MakeBcPlanActivity make = launch(MakeBcPlanActivity.class, start);
        MaterialCalendarView calendar = (MaterialCalendarView) view(make, R.id.calendarView);
        // the card's answer bounds the calendar
        waitFor(() -> calendar.getMinimumDate() != null);
        choose(() -> make.toShowProvince(null), "广东省");
        // later() lets the tap interval pass between the province and city buttons.
        later();
        make.toShowCity(null);
        pickInSheet("深圳市");
        type(make, R.id.et_amount, "100");
        type(make, R.id.et_dayTimes, "2");
        calendar.setDateSelected(date(1), true);
        calendar.setDateSelected(date(2), true);
        make.toConfirm(null);
        Intent preview = waitForStart(make);
        // MakeBcPlan finishes after it starts the preview.
        finished(make);
        return preview;
    }

    private static void confirm(Intent preview) {
        IrBcPlanPreActivity pre = launch(IrBcPlanPreActivity.class, preview);
        pre.toConfirm(null);
        // confirm returns only once the success toast has shown and the preview has finished.
        waitForToast("计划生成成功!");
        finished(pre);
    }

    @Test
    public void addedCardIsListed() {
        User user = verifiedUser();
        IrCbdHomeActivity home = launch(IrCbdHomeActivity.class);
        later();
        home.toIr2(null);
        Intent cards = waitForStart(home);
        assertEquals(IrBcPlanListActivity.class.getName(), startedClass(cards));
        IrBcPlanListActivity list = launch(IrBcPlanListActivity.class, cards);
        list.toAddCreditCard(null);

        AddBcCreditCardActivity add = launch(AddBcCreditCardActivity.class, waitForStart(list));
        String mobile = newMobile();
        type(add, R.id.et_card, "6225880012345678");
        type(add, R.id.et_cvn2, "123");
        type(add, R.id.et_expiry_date, "1229");
        type(add, R.id.et_mobile, mobile);
        choose(() -> add.toChangeBank(view(add, R.id.txt_bank)), "招商银行");
        later();
        add.toGetSMS(null);
        // the screen keeps the order number of the SMS request from its answer (it is sent again with the card)
        waitFor(() -> ReflectionHelpers.getField(add, "orderNum") != null);
        type(add, R.id.et_vcode, backend.smsCode(mobile));
        add.toConfirm(null);
        finished(add);

        ListView lv = (ListView) view(cardList(), R.id.list);
        // The new card is the only row and has no plan yet.
        assertEquals(1, rows(lv));
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("招商银行", ((TextView) row.findViewById(R.id.txt_bank_name)).getText().toString());
        assertEquals("未制定计划", ((TextView) row.findViewById(R.id.txt_statusName)).getText().toString());
    }

    @Test
    public void confirmedDeletionRemovesTheCardOfTheDialog() {
        User user = verifiedUser();
        String first = addCard(user, "cbdCards", null);
        String second = addCard(user, "cbdCards", null);
        IrBcPlanListActivity list = cardList();
        list.showDialog(1); // the dialog of the list's second card
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows((ListView) view(list, R.id.list)) == 1);
        // Only the card that the dialog belongs to is removed from cbdCards; the first card stays.
        assertNull(card(user, "cbdCards", second));
        assertNotNull(card(user, "cbdCards", first));
    }

    @Test
    public void smsNeedsTheCvn() {
        verifiedUser();
        AddBcCreditCardActivity add = launch(AddBcCreditCardActivity.class);
        type(add, R.id.et_card, "6225880012345678");
        type(add, R.id.et_mobile, newMobile());
        later();
        // The card number and mobile are typed but no CVN2, so the SMS request is refused.
        add.toGetSMS(null);
        waitForToast("请输入信用卡背面3位数!");
    }

    @Test
    public void planIsPreviewedAndConfirmed() {
        User user = verifiedUser();
        user.cash = new BigDecimal("500.00");
        String cardId = addCard(user, "cbdCards", null);

        Intent preview = makePlan();
        // The chosen city is passed to the preview in the "city" extra.
        assertEquals("深圳市", preview.getStringExtra("city"));
        // Traced: the plan spends 100.00 on each of 2 days, 200.00 in all; 0.65% of that is 1.30,
        // and 2 days × 1.00 adds 2.00, giving 3.30.
        IrBcPlanPreActivity pre = launch(IrBcPlanPreActivity.class, preview);
        // fee: 0.65% of 200.00 plus 1.00 for each of the 2 days; 2 spends and 1 repayment a day
        assertEquals("手续费:3.30元", text(pre, R.id.txt_fee));
        // Two days of 2 spends and 1 repayment each give 2 × 3 = 6 rows.
        assertEquals(6, rows((ListView) view(pre, R.id.list)));
        confirm(preview);
        // Confirming changes the card's status from the "10" set by addCard to "20"; the cash then
        // traces as 500.00 − 100.00 − 3.30 = 396.70.
        assertEquals("20", card(user, "cbdCards", cardId).get("status"));
        // a day's spending and the fee are taken from the balance
        assertEquals(new BigDecimal("396.70"), user.cash);
    }

    @Test
    public void spendsPerDayMustBeTwoToFive() {
        User user = verifiedUser();
        MakeBcPlanActivity make = launch(MakeBcPlanActivity.class,
                new Intent().putExtra("bankCardId", addCard(user, "cbdCards", null)));
        type(make, R.id.et_amount, "100");
        // 6 is just above the upper bound of 5.
        type(make, R.id.et_dayTimes, "6");
        make.toConfirm(null);
        waitForToast("日消费次数不能小于2或大于5!");
    }

    @Test
    public void nonNumericAmountOrSpendsAreRefused() {
        User user = verifiedUser();
        MakeBcPlanActivity make = launch(MakeBcPlanActivity.class,
                new Intent().putExtra("bankCardId", addCard(user, "cbdCards", null)));
        type(make, R.id.et_amount, ".");
        make.toConfirm(null);
        waitForToast("请输入正确的消费金额!");
        type(make, R.id.et_amount, "100");
        // A count that is not a number gets the same toast as one out of range.
        type(make, R.id.et_dayTimes, ".");
        make.toConfirm(null);
        waitForToast("日消费次数不能小于2或大于5!");
    }

    @Test
    public void runningPlanShowsItsRowsAndTheBills() {
        User user = verifiedUser();
        user.cash = new BigDecimal("500.00");
        addCard(user, "cbdCards", null);
        // The plan is confirmed first, so the card row opens the running plan instead of
        // MakeBcPlan.
        confirm(makePlan());

        IrBcPlanListActivity list = cardList();
        tapRow((ListView) view(list, R.id.list), 1);
        Intent running = waitForStart(list);
        assertEquals(IrBcPlanInfoActivity.class.getName(), startedClass(running));
        IrBcPlanInfoActivity plan = launch(IrBcPlanInfoActivity.class, running);
        // The running plan shows the same 6 rows as the preview did.
        waitFor(() -> rows((ListView) view(plan, R.id.list)) == 6);

        // later() is needed because the same list was tapped just before toZhangdan.
        later();
        list.toZhangdan(null);
        IrBcBillListActivity bills = launch(IrBcBillListActivity.class, waitForStart(list));
        // The bill rows are held in the inner ListView of the pull list.
        ListView billRows = ((PullToRefreshListView) view(bills, R.id.pl_data)).getRefreshableView();
        // The bills also come to 6 rows.
        waitFor(() -> rows(billRows) == 6);
    }
}
