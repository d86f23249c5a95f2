/*
 * Checks that a bank cell in the credit-card application list opens that bank's apply page, with a
 * title and URL built from the bank's name and id.
 */
package com.pelbelor.o2opay.activity.receive.creditrepayment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.OutsideWebActivity;

import org.junit.Test;

/** Credit-card applications: a bank's cell opens the bank's apply page in the outside web screen. */
public class CreditInfoLinksTest extends AppTestBase {

    @Test
    public void bankCellOpensTheBanksApplyPage() {
        signIn(newUser());
        CreditInfoActivity banks = launch(CreditInfoActivity.class);
        ListView list = (ListView) view(banks, R.id.list);
        waitFor(() -> list.getAdapter() != null);
        waitFor(() -> screenText(banks).contains("招商银行"));
        View row = list.getAdapter().getView(0, null, list);
        // The first row's third cell is hidden while its second cell is clickable.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.btn_bank3).getVisibility());
        row.findViewById(R.id.btn_bank2).performClick();
        Intent page = waitForStart(banks);
        assertEquals(OutsideWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("招商银行(办卡)", page.getStringExtra("title"));
        // The title adds "(办卡)" to the bank name, and the URL ends in the bank's id, 3.
        assertEquals(backend.baseUrl() + "restful/bank/apply/3", page.getStringExtra("url"));
    }
}
