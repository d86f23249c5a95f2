/*
 * Files a credit repair request the way the WebView would and then checks it. fileRequest opens
 * WebRepairActivity, fetches the page it loaded, finds the form's post action and submits a title
 * to it. The request then shows on RepairListActivity with its title and status. Each of its row
 * buttons opens a WebActivity on a ciRepair page that ends in the request's numeric id.
 */
package com.pelbelor.o2opay.activity.cir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.WebActivity;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import backend.User;

/** 征信修复: the repair form page (WebRepairActivity) and the user's repair requests (RepairListActivity, ciRepair/list). */
public class RepairTest extends AppTestBase {

    /** opens 征信修复 as the home grid does and files title through the page's form, as the WebView submits it */
    private static WebRepairActivity fileRequest(String title) throws IOException {
        Intent intent = new Intent().putExtra("title", "征信问题填写")
                .putExtra("url", HttpUtils.URL_WEB + "restful/ciRepair/register");
        WebRepairActivity form = launch(WebRepairActivity.class, intent);
        // The URL the WebView loaded already carries siteId and userId, so fetching it sends the
        // same parameters the screen sent.
        URL page = new URL(shadowOf((WebView) view(form, R.id.webview)).getLastLoadedUrl());
        String html = read(page.openConnection());
        // The regex takes the action of the first post form; if no form or no title field is
        // found, the assertion prints the whole page.
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(html);
        assertTrue(html, action.find() && html.contains("name=\"title\""));
        // The action is resolved against the page URL, so a relative action keeps the page's host
        // and port.
        HttpURLConnection post = (HttpURLConnection) new URL(page, action.group(1)).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is a single urlencoded field, so the space in a title such as "信用卡 逾期记录修复"
        // survives the post.
        post.getOutputStream().write(("title=" + URLEncoder.encode(title, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        assertTrue(read(post).contains("已提交"));
        return form;
    }

    private static String read(URLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes the whole stream one token; an empty body has no token, and
            // next() throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static View firstRow(RepairListActivity screen) {
        ListView list = (ListView) view(screen, R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // Each test files one request, so exactly one row is expected.
        assertEquals(1, list.getAdapter().getCount());
        // The row view is built straight from the adapter, with no view to reuse, so its labels
        // can be read.
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void repairFormFilesARequestThatMyRepairsLists() throws IOException {
        User user = signIn(newUser());
        WebRepairActivity form = fileRequest("信用卡 逾期记录修复");
        assertEquals("征信问题填写", text(form, R.id.txt_title));
        assertEquals(backend.baseUrl() + "restful/ciRepair/register?siteId="
                        + form.getString(R.string.site_id) + "&userId=" + user.userId,
                shadowOf((WebView) view(form, R.id.webview)).getLastLoadedUrl());
        form.toList(null);
        Intent myRepairs = waitForStart(form);
        assertEquals(RepairListActivity.class.getName(), myRepairs.getComponent().getClassName());
        View row = firstRow(launch(RepairListActivity.class, myRepairs));
        assertEquals("信用卡 逾期记录修复", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        // A newly filed request shows the status "待处理".
        assertEquals("待处理", ((TextView) row.findViewById(R.id.txt_statusName)).getText().toString());
    }

    @Test
    public void eachRequestOpensItsConsultReportAndEditPages() throws IOException {
        signIn(newUser());
        fileRequest("信用卡逾期记录修复");
        RepairListActivity screen = launch(RepairListActivity.class);
        View row = firstRow(screen);
        String[][] buttons = {{"协商", "consult"}, {"报修", "report"}, {"征信问题填写", "edit"}};
        int[] ids = {R.id.btn_consult, R.id.btn_report, R.id.layout_edit};
        for (int i = 0; i < ids.length; i++) {
            // later() lets the tap interval pass between the three buttons of the same row.
            later();
            row.findViewById(ids[i]).performClick();
            Intent page = waitForStart(screen);
            assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(buttons[i][0], page.getStringExtra("title"));
            // Pattern.quote keeps the dots of the base URL literal, and only the trailing id is
            // matched as digits, as in consult/17.
            assertTrue(page.getStringExtra("url").matches(
                    Pattern.quote(backend.baseUrl() + "restful/ciRepair/" + buttons[i][1] + "/") + "\\d+"));
        }
    }
}
