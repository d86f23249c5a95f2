/*
 * Tests the add-payment-card screen, which is opened with an unpayUrl extra. A helper launches it
 * and waits until both the bank list and the user's real name have loaded. The test then types the
 * card number, picks a bank from the action sheet, fills mobile, expiry and CVN2, and confirms. On
 * success the card is stored in the user's payCards, and JdPayWebActivity starts with the original
 * URL plus the new card's bankCardId. Without a bank, confirm is refused.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.receive.JdPayWebActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.User;

/** 绑定新的付款卡 (A10), opened from the card sheet's "addCard" entry of 快捷收款 with the pay page address */
public class BankCardAddActivityTest extends AppTestBase {

    /**
     * The pay page address the screen passes on. It already carries a query string, so the screen
     * appends &bankCardId to it.
     */
    private static final String UNPAY_URL = "http://pay.example/restful/payment/receive?userId=1&pluginId=quickPlugin&amount=88";

    private BankCardAddActivity open(User user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BankCardAddActivity.class);
        intent.putExtra("unpayUrl", UNPAY_URL);
        BankCardAddActivity screen = launch(BankCardAddActivity.class, intent);
        // Both conditions are needed: bankList comes from one request, and txt_name must already
        // show user.realName before the form is ready.
        waitFor(() -> ReflectionHelpers.getField(screen, "bankList") != null && text(screen, R.id.txt_name).equals(user.realName));
        return screen;
    }

    @Test
    public void bindingACardStoresItAndOpensThePayPageWithIt() {
        User user = newUser();
        user.realName = "李四";
        signIn(user);
        BankCardAddActivity screen = open(user);

        type(screen, R.id.et_card, "6225880187654321");
        screen.toChangeBank(view(screen, R.id.txt_bank));
        ListView banks = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_list);
        // Checking the label at position 2 first means a change in bank order fails here, not
        // later at the click.
        assertEquals("招商银行", banks.getAdapter().getItem(2));
        banks.performItemClick(null, 2, 2);
        assertEquals("招商银行", text(screen, R.id.txt_bank));
        type(screen, R.id.et_mobile, "13912345678");
        type(screen, R.id.et_expiry_date, "0428");
        type(screen, R.id.et_cvn2, "123");
        screen.toConfirm(null);

        Intent pay = waitForStart(screen);
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> cards = (List<Map<String, Object>>) user.data.get("payCards");
        Map<String, Object> card = cards.get(0);
        assertEquals("6225880187654321", card.get("cardNumber"));
        // Picking 招商银行 stores bankId "3" for the card.
        assertEquals("3", card.get("bankId"));
        assertEquals(JdPayWebActivity.class.getName(), pay.getComponent().getClassName());
        // The pay URL is the given address with one more parameter, for example
        // ...&amount=88&bankCardId= followed by the saved card's id.
        assertEquals(UNPAY_URL + "&bankCardId=" + card.get("bankCardId"), pay.getStringExtra("url"));
    }

    @Test
    public void noBankPickedIsRefused() {
        BankCardAddActivity screen = open(signIn(newUser()));
        type(screen, R.id.et_card, "6225880187654321");
        screen.toConfirm(null);
        // The refusal toast is read at once, without waiting, because no request is involved
        // before it.
        assertEquals("请先选择银行!", latestToast());
    }
}
