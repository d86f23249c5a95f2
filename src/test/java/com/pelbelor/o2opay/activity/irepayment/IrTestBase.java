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
import com.pelbelor.o2opay.common.utils.ProgressDialog;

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

/** Helpers of the smart-repayment tests: a verified user, cards kept by the stand-in, sheets and dialogs. */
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

    /** the row of the bottom sheet (NormalActionSheet) just shown that reads name, -1 if none */
    protected static int sheetRow(String name) {
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (name.equals(rows.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /** taps the row reading name of the bottom sheet just shown */
    protected static void pickInSheet(String name) {
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_list);
        int pos = sheetRow(name);
        rows.performItemClick(null, pos, pos);
    }

    /** shows a bottom sheet until its list (loaded by a request of its own) has the row name, then taps that row */
    protected static void choose(Runnable showSheet, String name) {
        waitFor(() -> {
            later();
            showSheet.run();
            return sheetRow(name) >= 0;
        });
        pickInSheet(name);
    }

    /** waits until the screen's progress dialog is gone */
    protected static void waitForProgressGone(Activity screen) {
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.getOwnerActivity() == screen && d.isShowing()) {
                    return false;
                }
            }
            return true;
        });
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

    /** taps row pos of a list (with the list's own header rows counted) */
    protected static void tapRow(ListView list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    protected static String startedClass(Intent intent) {
        return intent.getComponent().getClassName();
    }

    protected static void finished(Activity screen) {
        waitFor(screen::isFinishing);
    }
}
