/*
 * Walks from the bank list to one bank's hotline screen. Tapping the first bank starts
 * BankHotlineActivity with bankId 1, and that screen lists the bank's numbers. Tapping a call row
 * first starts a CALL_PHONE permission request. Once the permission is granted, the same tap
 * starts ACTION_CALL. An SMS row opens ACTION_SENDTO with the bank's text as sms_body.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Card doctor: pick a bank, then a hotline calls the bank (once the call permission is granted) or opens the SMS composer with the bank's text. */
public class BankHotlineTest extends AppTestBase {

    @Test
    public void bankHotlinesCallOrTextTheBank() {
        signIn(newUser());
        ContactBankActivity banks = launch(ContactBankActivity.class);
        ListView bankList = (ListView) view(banks, R.id.list);
        waitFor(() -> bankList.getAdapter() != null);
        // Waiting for the adapter alone is not enough; the bank names arrive afterwards.
        waitFor(() -> screenText(banks).contains("中国工商银行"));
        bankList.performItemClick(null, 0, 0);
        Intent toHotlines = waitForStart(banks);
        assertEquals(BankHotlineActivity.class.getName(), toHotlines.getComponent().getClassName());
        assertEquals("1", toHotlines.getStringExtra("bankId"));

        BankHotlineActivity hotlines = launch(BankHotlineActivity.class, toHotlines);
        ListView list = (ListView) view(hotlines, R.id.list);
        waitFor(() -> list.getAdapter() != null);
        waitFor(() -> screenText(hotlines).contains("余额查询短信"));
        list.performItemClick(null, 0, 0);
        // Without CALL_PHONE, the tap only starts the system permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(hotlines).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(hotlines).getLastRequestedPermission().requestedPermissions[0]);
        // Grants the permission on the application, as the user's consent would, then taps the
        // same row again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        list.performItemClick(null, 0, 0);
        Intent call = shadowOf(hotlines).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:95588", call.getDataString());
        // Row 1 is the balance-inquiry SMS row, which starts the composer without a permission
        // step.
        list.performItemClick(null, 1, 1);
        Intent sms = shadowOf(hotlines).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:95588", sms.getDataString());
        assertEquals("YE", sms.getStringExtra("sms_body"));
    }
}
