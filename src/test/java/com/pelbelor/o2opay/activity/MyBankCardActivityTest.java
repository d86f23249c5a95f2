/*
 * Opens the settlement card from the home screen's my tab and checks the card screen shows the
 * name, bank and account set on the backend User. The fields are set after signIn on the returned
 * User, and the screens still show them, so the backend reads the User when the screens ask for
 * it.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;

import org.junit.Test;

import backend.User;

public class MyBankCardActivityTest extends AppTestBase {

    @Test
    public void myTabOpensTheSettlementCard() {
        User user = signIn(newUser());
        user.realName = "赵六";
        user.bankName = "招商银行";
        user.bankAccount = "6225880012345678";
        HomeActivity home = launch(HomeActivity.class);
        view(home, R.id.txt_tab_my).performClick();
        // The my tab's rows exist only after the tab is opened, so the row is waited for before it
        // is clicked.
        waitFor(() -> view(home, R.id.lyout_mybankcard) != null);
        view(home, R.id.lyout_mybankcard).performClick();
        Intent next = waitForStart(home);
        assertEquals(MyBankCardActivity.class.getName(), next.getComponent().getClassName());

        MyBankCardActivity card = launch(MyBankCardActivity.class, next);
        // The name is waited for, and bank and card are then checked without waiting.
        waitFor(() -> "赵六".equals(text(card, R.id.txt_name)));
        assertEquals("招商银行", text(card, R.id.txt_bank));
        assertEquals("6225880012345678", text(card, R.id.txt_card));
    }
}
