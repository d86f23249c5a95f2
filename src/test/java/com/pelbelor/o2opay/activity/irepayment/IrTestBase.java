package com.pelbelor.o2opay.activity.irepayment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowDialog;

import backend.User;

/** Helpers of the smart-repayment tests: a verified user, cards kept by the stand-in, lists and dialogs. */
public abstract class IrTestBase extends AppTestBase {

    /** a signed-in user whose real-name check passed (the login stores authStatus) */
    protected static User verifiedUser() {
        User user = newUser();
        user.realName = "张三";
        user.authStatus = "10";
        return signIn(user);
    }

    /** a card of the user's repayment ("planCards") or 精养 ("cbdCards") cards, as the stand-in keeps them */
    @SuppressWarnings("unchecked")
    protected static String addCard(User user, String kind, String dueDate) {
        String id = String.valueOf(System.nanoTime());
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("id", id);
        card.put("cardNumber", "6225880012345678");
        card.put("bankId", "3");
        card.put("bankName", "招商银行");
        card.put("mobile", user.mobile);
        card.put("expDate", "1229");
        card.put("status", "10");
        if (dueDate != null) {
            card.put("billDate", dueDate);
            card.put("dueDate", dueDate);
        }
        ((List<Map<String, Object>>) user.data.computeIfAbsent(kind,
                k -> Collections.synchronizedList(new ArrayList<>()))).add(card);
        return id;
    }

    @SuppressWarnings("unchecked")
    protected static Map<String, Object> card(User user, String kind, String id) {
        for (Map<String, Object> c : (List<Map<String, Object>>) user.data.get(kind)) {
            if (id.equals(c.get("id"))) {
                return c;
            }
        }
        return null;
    }

    /** "yyyy-MM-dd" of today plus days */
    protected static String day(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    protected static Date date(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return c.getTime();
    }

    /** the data rows a list shows (its header and footer rows left out), 0 before it has an adapter */
    protected static int rows(ListView list) {
        ListAdapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        return a == null ? 0 : a.getCount();
    }

    /** taps OK on the date picker (CustomDatePicker) the screen has just shown */
    protected static void confirmDatePicker() {
        ShadowDialog.getLatestDialog().findViewById(R.id.date_picker_confirm).performClick();
    }

    protected static AlertDialog latestAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog ? (AlertDialog) d : null;
    }

    protected static String startedClass(Intent intent) {
        return intent.getComponent().getClassName();
    }

    protected static void finished(Activity screen) {
        waitFor(screen::isFinishing);
    }
}
