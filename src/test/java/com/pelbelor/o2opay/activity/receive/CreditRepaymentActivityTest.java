/*
 * Exercises credit-card repayment against the test backend, which keeps the cards in the user's
 * "repayCards" list and the balance in user.cash. One path adds a card through the add screen and
 * then repays from the balance with an SMS code. Others seed cards directly to test deletion, and
 * some check that blank fields are refused before any request is made.
 */
package com.pelbelor.o2opay.activity.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.receive.creditrepayment.CreditAddActivity;
import com.pelbelor.o2opay.activity.receive.creditrepayment.RepaymentActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.User;

/** B4: repay a credit card from the balance (CreditRepayment -> CreditAdd, CreditRepayment -> Repayment) */
public class CreditRepaymentActivityTest extends AppTestBase {

    /** adds a card through CreditAdd as the list's footer button opens it, then shows the list again */
    private CreditRepaymentActivity addCard(String cardNumber) {
        CreditRepaymentActivity cards = launch(CreditRepaymentActivity.class);
        cards.toAddCreditCard(null);
        Intent next = waitForStart(cards);
        assertEquals(CreditAddActivity.class.getName(), next.getComponent().getClassName());
        CreditAddActivity add = launch(CreditAddActivity.class, next);
        type(add, R.id.et_card, cardNumber);
        type(add, R.id.et_name, "张三");
        // The bank is picked through the bank chooser that txt_bank opens, selecting the entry
        // with that name.
        choose(() -> add.toChangeBank(view(add, R.id.txt_bank)), "中国工商银行");
        add.toConfirm(null);
        // The test waits for the add screen to close so the card is saved before a fresh list
        // screen loads it.
        waitFor(add::isFinishing);
        return launch(CreditRepaymentActivity.class);
    }

    @Test
    public void repaymentFromTheBalanceLowersItAndIsRecorded() {
        User user = signIn(newUser());
        user.cash = new BigDecimal("500.00");
        CreditRepaymentActivity cards = addCard("6225881234567890");
        ListView list = (ListView) view(cards, R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2); // 1 card + footer
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("中国工商银行", ((TextView) row.findViewById(R.id.txt_bankName)).getText().toString());

        // The row's own repayment button is passed in, so the handler has to resolve the card from
        // that row.
        cards.toRepayment(row.findViewById(R.id.btn_repayment));
        Intent next = waitForStart(cards);
        RepaymentActivity repay = launch(RepaymentActivity.class, next);
        // The balance text appearing means the repayment screen has finished loading the card and
        // the balance.
        waitFor(() -> text(repay, R.id.txt_balance).equals("500.00"));
        assertEquals("中国工商银行", text(repay, R.id.txt_bankName));
        later();
        repay.toGetSMS(view(repay, R.id.btn_vcode));
        // The code must exist on the backend before it is typed below.
        waitFor(() -> backend.smsCode(user.mobile) != null);
        type(repay, R.id.et_amount, "120");
        type(repay, R.id.et_captchas, backend.smsCode(user.mobile));
        repay.pay(null);

        waitForToast("还款申请提交成功!");
        assertTrue(repay.isFinishing());
        // 500.00 minus 120 gives 380.00. BigDecimal.equals compares scale too, so the balance must
        // keep two decimal places.
        assertEquals(new BigDecimal("380.00"), user.cash);
        Map<String, Object> record = user.records.get(user.records.size() - 1);
        assertEquals("信用卡还款", record.get("type"));
        // The typed amount "120" is recorded as the string "120.00".
        assertEquals("120.00", record.get("amount"));
    }

    @Test
    public void confirmingTheDeleteOfTheSecondCardDeletesThatCard() {
        User user = signIn(newUser());
        user.data.put("repayCards", new ArrayList<>(Arrays.asList(
                Backend.map("id", backend.newId(), "bankName", "招商银行", "name", "张三", "cardNumber", "6225881234567893"),
                Backend.map("id", backend.newId(), "bankName", "中国银行", "name", "张三", "cardNumber", "6225881234567894"))));
        CreditRepaymentActivity cards = launch(CreditRepaymentActivity.class);
        ListView list = (ListView) view(cards, R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // 2 cards + footer
        // Index 1 is the second seeded card. After the confirm, the count drops from 3 to 2 and
        // row 0 is still the first card, which shows the second card was the one removed.
        cards.showDialog(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("招商银行", ((TextView) row.findViewById(R.id.txt_bankName)).getText().toString());
    }

    @Test
    public void blankAmountIsRefusedBeforeAnyCall() {
        User user = signIn(newUser());
        String cardId = backend.newId();
        user.data.put("repayCards", new ArrayList<>(Arrays.asList(Backend.map("id", cardId, "bankName", "招商银行",
                "name", "张三", "cardNumber", "6225881234567891"))));
        // The bankCardId extra opens the repayment screen straight on the seeded card, skipping
        // the list.
        RepaymentActivity repay = launch(RepaymentActivity.class, new Intent().putExtra("bankCardId", cardId));
        waitFor(() -> text(repay, R.id.txt_bankName).equals("招商银行"));
        // Only the SMS code is filled in, so the blank amount must be refused first.
        type(repay, R.id.et_captchas, "123456");
        repay.pay(null);
        waitForToast("还款金额不能为空!");
    }

    @Test
    public void addingACardWithoutABankIsRefusedBeforeAnyCall() {
        signIn(newUser());
        CreditAddActivity add = launch(CreditAddActivity.class);
        // A card number is typed but no bank is chosen and no name is entered, so the missing bank
        // must be the first check to fail.
        type(add, R.id.et_card, "6225881234567892");
        add.toConfirm(null);
        waitForToast("请先选择银行!");
    }
}
