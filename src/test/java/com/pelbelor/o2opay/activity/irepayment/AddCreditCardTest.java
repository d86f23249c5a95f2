/*
 * Adds a credit card for the smart repayment service. The add screen is reached from
 * IrHome2Activity through the plan list, filled in, and confirmed with the SMS code the backend
 * sent. The card is then listed with its masked number and due date. Other tests cover the
 * refusals: adding from the home screen before the service state is "10", a missing bill date, and
 * a user without a real-name check.
 */
package com.pelbelor.o2opay.activity.irepayment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.o2opay.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import backend.User;

/** 智能还款: adding a credit card (IrHome2 / IrCbdHome → IrPlanList → AddCreditCard). */
public class AddCreditCardTest extends IrTestBase {

    /** AddCreditCard with the bank list loaded, the card, bank, CVN2, expiry and mobile filled in */
    private static AddCreditCardActivity fillCard(Intent start, String mobile) {
        AddCreditCardActivity add = launch(AddCreditCardActivity.class, start);
        type(add, R.id.et_card, "6225880012345678");
        type(add, R.id.et_cvn2, "123");
        type(add, R.id.et_expiry_date, "1229");
        type(add, R.id.et_mobile, mobile);
        // The bank is picked from the list that toChangeBank shows, after the card fields have
        // been typed.
        choose(() -> add.toChangeBank(view(add, R.id.txt_bank)), "招商银行");
        return add;
    }

    @Test
    public void addedCardIsListed() {
        User user = verifiedUser();
        IrHome2Activity home = launch(IrHome2Activity.class);
        later();
        home.toIr1(null);
        Intent cards = waitForStart(home);
        assertEquals(IrPlanListActivity.class.getName(), startedClass(cards));
        IrPlanListActivity list = launch(IrPlanListActivity.class, cards);
        list.toAddCreditCard(null);

        String mobile = newMobile();
        AddCreditCardActivity add = fillCard(waitForStart(list), mobile);
        // The label shows the verified user's real name, so its arrival means the user's data has
        // loaded.
        waitFor(() -> "张三".equals(text(add, R.id.txt_name)));
        // later() lets the tap interval pass before the SMS button is tapped.
        later();
        add.toGetSMS(null);
        // the screen keeps the order of the SMS request from its answer (it is sent again with the card)
        waitFor(() -> ReflectionHelpers.getField(add, "orderId") != null);
        // backend.smsCode gives the code that was sent to this mobile.
        type(add, R.id.et_vcode, backend.smsCode(mobile));
        add.toSelectBillDate(view(add, R.id.txt_bill_date));
        confirmDatePicker();
        add.toSelectDueDate(view(add, R.id.txt_due_date));
        confirmDatePicker();
        // the pickers offer 2017-01-01 .. 2021-12-31 only and start at today, so they end on their last day
        assertEquals("2021-12-31", text(add, R.id.txt_bill_date));
        add.toConfirm(null);
        // The add screen finishes once the card has been stored.
        finished(add);

        IrPlanListActivity again = launch(IrPlanListActivity.class, cards);
        ListView lv = (ListView) view(again, R.id.list);
        waitFor(() -> rows(lv) == 1);
        // Position 1 is the one card, past the list's header row, which rows() leaves out.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("招商银行", ((TextView) row.findViewById(R.id.txt_bank_name)).getText().toString());
        // Only the first and last four digits of 6225880012345678 are shown.
        assertEquals("6225 **** **** 5678", ((TextView) row.findViewById(R.id.txt_card)).getText().toString());
        assertEquals("2021-12-31", ((TextView) row.findViewById(R.id.txt_due_date)).getText().toString());
    }

    @Test
    public void addCardOnTheRepaymentHomeNeedsTheOpenedService() {
        User user = verifiedUser();
        IrHome2Activity closed = launch(IrHome2Activity.class);
        waitFor(() -> ReflectionHelpers.getField(closed, "irStatus") != null); // the service state has come
        // irStatus is not yet "10", so adding a card is refused with a toast.
        closed.toAddCard(null);
        waitForToast("服务未开通,请先开通服务!");

        user.irStatus = "10";
        IrHome2Activity opened = launch(IrHome2Activity.class);
        // The new screen reads the changed status from the server before the tap.
        waitFor(() -> "10".equals(ReflectionHelpers.getField(opened, "irStatus")));
        later();
        opened.toAddCard(null);
        assertEquals(AddCreditCardActivity.class.getName(), startedClass(waitForStart(opened)));
    }

    @Test
    public void billDateIsRequired() {
        verifiedUser();
        AddCreditCardActivity add = fillCard(new Intent(), newMobile());
        type(add, R.id.et_vcode, "123456");
        // A code is typed but no bill date is picked, so the bill date check is the one that
        // fires.
        add.toConfirm(null);
        waitForToast("请选择账单日!");
    }

    @Test
    public void unverifiedUserIsSentToTheRealNameCheck() {
        signIn(newUser());
        IrCbdHomeActivity home = launch(IrCbdHomeActivity.class);
        later();
        home.toIr1(null);
        waitForToast("请先实名认证!");
    }
}
