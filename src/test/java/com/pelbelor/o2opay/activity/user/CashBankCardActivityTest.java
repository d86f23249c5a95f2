/*
 * Tests changing the withdrawal bank account. Each test starts from a signed-in user who already
 * has a bank and an account number, and waits until that account shows before acting. Submitting
 * changes the user's bank fields and closes the screen. Leaving the province blank keeps the
 * screen open and the account unchanged.
 */
package com.pelbelor.o2opay.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;

import org.junit.Test;

import backend.User;

public class CashBankCardActivityTest extends AppTestBase {

    @Test
    public void withdrawalAccountIsChanged() {
        User user = approvedUser();
        CashBankCardActivity screen = launch(CashBankCardActivity.class);
        // Waiting for the stored account number ensures the screen's load has finished before any
        // field is typed.
        waitFor(() -> "6222000011112222".equals(text(screen, R.id.txt_bankCard)));
        ListView banks = sheet(() -> screen.toShowBank(view(screen, R.id.btn_bank_name)), "招商银行");
        // Item 2 in the sheet is checked by name before the click, so the click picks that bank.
        assertEquals("招商银行", banks.getAdapter().getItem(2));
        banks.performItemClick(null, 2, 2);
        typeBranchAndAccount(screen, "6225880012345678");
        screen.confirmModify(null);
        waitForToast("资料已提交");
        assertTrue(screen.isFinishing());
        assertEquals("招商银行", user.bankName);
        assertEquals("6225880012345678", user.bankAccount);
        assertEquals("南山支行", user.subbranch);
    }

    @Test
    public void loadedBankIsShownAndKeptWithoutPickingAgain() {
        User user = approvedUser();
        CashBankCardActivity screen = launch(CashBankCardActivity.class);
        waitFor(() -> "6222000011112222".equals(text(screen, R.id.txt_bankCard)));
        // The stored bank name is shown on the bank button, and the next submit keeps it without
        // any new pick.
        assertEquals("中国工商银行", text(screen, R.id.btn_bank_name));
        typeBranchAndAccount(screen, "6225880012345679");
        screen.confirmModify(null);
        waitForToast("资料已提交");
        assertEquals("中国工商银行", user.bankName);
        assertEquals("6225880012345679", user.bankAccount);
    }

    @Test
    public void blankProvinceIsRefused() {
        User user = approvedUser();
        CashBankCardActivity screen = launch(CashBankCardActivity.class);
        waitFor(() -> "6222000011112222".equals(text(screen, R.id.txt_bankCard)));
        // A bank is chosen and an account number typed, but the province and the other branch
        // fields stay empty.
        choose(() -> screen.toShowBank(view(screen, R.id.btn_bank_name)), "中国工商银行");
        type(screen, R.id.et_accountNumber, "6225880012345678");
        screen.confirmModify(null);
        waitForToast("开户所在省不能为空!");
        assertFalse(screen.isFinishing());
        // The old account number is kept, so no change reached the backend.
        assertEquals("6222000011112222", user.bankAccount);
    }

    /**
     * These fields are set after sign-in but before launch, so the screen loads them as the
     * current account.
     */
    private static User approvedUser() {
        User user = signIn(newUser());
        user.realName = "王五";
        user.bankId = "1";
        user.bankName = "中国工商银行";
        user.bankAccount = "6222000011112222";
        return user;
    }

    /**
     * Fills every field except the bank, which each test sets its own way.
     */
    private static void typeBranchAndAccount(CashBankCardActivity screen, String accountNumber) {
        type(screen, R.id.et_province, "广东省");
        type(screen, R.id.et_city, "深圳市");
        type(screen, R.id.et_branch, "深圳分行");
        type(screen, R.id.et_subbranch, "南山支行");
        type(screen, R.id.et_accountNumber, accountNumber);
    }
}
