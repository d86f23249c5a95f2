/*
 * Tests wallet withdrawal. openWallet fills the backend User with a name, bank card and cash
 * balance, signs in, launches the wallet and waits until the shown balance equals the given text.
 * Each test then submits with toCommon or toJiaJi and checks the backend User directly: the cash
 * left and the last entry of records. Refusals must leave both the cash and records unchanged.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;

import backend.User;

/** B5: wallet withdrawal, ordinary or urgent; the amount is checked against the balance */
public class MoneyPackageActivityTest extends AppTestBase {

    /**
     * cash is given as text so it serves both for the BigDecimal balance and for the text the
     * screen is expected to show.
     */
    private MoneyPackageActivity openWallet(User user, String cash) {
        user.realName = "张三";
        user.bankName = "招商银行";
        user.bankAccount = "6225880000001234";
        user.cash = new BigDecimal(cash);
        signIn(user);
        MoneyPackageActivity wallet = launch(MoneyPackageActivity.class);
        // The comparison is exact, so cash must be written as the screen shows it, with two
        // decimals as in "100.00".
        waitFor(() -> text(wallet, R.id.txt_tixian_total).equals(cash));
        return wallet;
    }

    /**
     * Throws if records is empty, so it is used only after a withdrawal has gone through.
     */
    private static Map<String, Object> lastRecord(User user) {
        return user.records.get(user.records.size() - 1);
    }

    @Test
    public void ordinaryWithdrawalLowersTheBalanceAndIsRecorded() {
        User user = newUser();
        MoneyPackageActivity wallet = openWallet(user, "100.00");
        assertEquals("6225880000001234", text(wallet, R.id.txt_card));
        type(wallet, R.id.et_money, "30");
        wallet.toCommon(null);
        waitForToast("提现申请成功!");
        assertTrue(wallet.isFinishing());
        // 100.00 minus 30 is 70.00; BigDecimal.equals also compares scale, so the balance must be
        // 70.00 and not 70.
        assertEquals(new BigDecimal("70.00"), user.cash);
        assertEquals("普通提现", lastRecord(user).get("type"));
        // The amount is kept as text with two decimals even though "30" was typed.
        assertEquals("30.00", lastRecord(user).get("amount"));
    }

    @Test
    public void urgentWithdrawalIsSentAsUrgent() {
        User user = newUser();
        MoneyPackageActivity wallet = openWallet(user, "100.00");
        type(wallet, R.id.et_money, "20.5");
        wallet.toJiaJi(null);
        waitForToast("提现申请成功!");
        // 100.00 minus 20.5 leaves 79.50.
        assertEquals(new BigDecimal("79.50"), user.cash);
        assertEquals("加急提现", lastRecord(user).get("type"));
    }

    @Test
    public void tappingTheUrgentChoiceMakesTheWithdrawButtonSendUrgent() {
        User user = newUser();
        MoneyPackageActivity wallet = openWallet(user, "100.00");
        // Selecting the urgent choice first makes the ordinary submit send the urgent type.
        view(wallet, R.id.pr_jjtx).performClick();
        type(wallet, R.id.et_money, "1");
        wallet.toCommon(null);
        waitForToast("提现申请成功!");
        assertEquals("加急提现", lastRecord(user).get("type"));
    }

    @Test
    public void blankAmountIsRefusedBeforeAnyCall() {
        MoneyPackageActivity wallet = openWallet(newUser(), "100.00");
        wallet.toCommon(null);
        waitForToast("请输入正确的金额!");
    }

    @Test
    public void aLoneDecimalPointIsRefusedByBothSubmits() {
        User user = newUser();
        MoneyPackageActivity wallet = openWallet(user, "100.00");
        type(wallet, R.id.et_money, ".");
        wallet.toCommon(null);
        waitForToast("请输入正确的金额!");
        later();
        // The urgent submit is tried after the ordinary one, with the same lone point still in the
        // field.
        wallet.toJiaJi(null); // no crash: the same refusal
        waitForToast("请输入正确的金额!");
        assertTrue(user.records.isEmpty());
    }

    @Test
    public void amountOverTheBalanceIsRefusedAndKeepsTheBalance() {
        User user = newUser();
        MoneyPackageActivity wallet = openWallet(user, "10.00");
        // One cent over the 10.00 balance.
        type(wallet, R.id.et_money, "10.01");
        wallet.toCommon(null);
        waitForToast("余额不足");
        assertEquals(new BigDecimal("10.00"), user.cash);
        assertTrue(user.records.isEmpty());
    }
}
