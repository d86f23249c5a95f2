/*
 * Tests the transfer of balance to a bank account against the test backend. A full transfer must
 * lower user.cash, refresh the shown balance and append a record. A transfer without an SMS code
 * must be refused and leave no record.
 */
package com.pelbelor.o2opay.activity.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;

import backend.User;

/** B3: transfer balance to a bank account, confirmed by an SMS code */
public class TransferActivityTest extends AppTestBase {

    @Test
    public void transferLowersTheBalanceAndIsRecorded() {
        User user = signIn(newUser());
        user.cash = new BigDecimal("200.00");
        TransferActivity transfer = launch(TransferActivity.class);
        // The balance is shown with the 元 suffix, for example "200.00元".
        waitFor(() -> text(transfer, R.id.txt_balance).equals("200.00元"));

        transfer.toGetSMS(view(transfer, R.id.btn_vcode));
        waitFor(() -> backend.smsCode(user.mobile) != null);
        // the bank list comes by a request of its own, beside the balance's
        ListView banks = sheet(() -> transfer.toChangeBank(view(transfer, R.id.txt_bank)), "招商银行");
        // Position 2 in the bank sheet is the bank asserted on the next line.
        banks.performItemClick(null, 2, 2);
        assertEquals("招商银行", text(transfer, R.id.txt_bank));
        type(transfer, R.id.et_subbranch, "深圳分行");
        type(transfer, R.id.et_accountName, "王五");
        type(transfer, R.id.et_accountNumber, "6214830000005678");
        type(transfer, R.id.et_amount, "50");
        type(transfer, R.id.et_captchas, backend.smsCode(user.mobile));
        transfer.pay(null);

        waitForToast("转账申请提交成功!");
        // The shown balance must refresh to 200 minus 50, which is 150.00, after the transfer
        // succeeds.
        waitFor(() -> text(transfer, R.id.txt_balance).equals("150.00元"));
        assertEquals(new BigDecimal("150.00"), user.cash);
        Map<String, Object> record = user.records.get(user.records.size() - 1);
        assertEquals("转账", record.get("type"));
        assertEquals("50.00", record.get("amount"));
        assertEquals("王五", record.get("accountName"));
    }

    @Test
    public void blankSmsCodeIsRefusedBeforeAnyCall() {
        User user = signIn(newUser());
        user.cash = new BigDecimal("200.00");
        TransferActivity transfer = launch(TransferActivity.class);
        // Only the amount is filled in, so the blank SMS code is refused and user.records stays
        // empty.
        type(transfer, R.id.et_amount, "50");
        transfer.pay(null);
        waitForToast("短信验证码不能为空!");
        assertTrue(user.records.isEmpty());
    }
}
