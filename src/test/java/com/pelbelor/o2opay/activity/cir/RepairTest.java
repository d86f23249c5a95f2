package com.pelbelor.o2opay.activity.cir;

import static org.junit.Assert.assertEquals;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import backend.Backend;
import backend.User;

/** 征信修复: the repair form page (WebRepairActivity) and the user's repair requests (RepairListActivity, ciRepair/list). */
public class RepairTest extends AppTestBase {

    @Test
    public void repairFormOpensTheListOfRequests() {
        User user = signIn(newUser());
        Intent intent = new Intent().putExtra("title", "征信问题填写")
                .putExtra("url", HttpUtils.URL_WEB + "restful/ciRepair/register");
        WebRepairActivity form = launch(WebRepairActivity.class, intent);
        assertEquals("征信问题填写", text(form, R.id.txt_title));
        assertEquals(backend.baseUrl() + "restful/ciRepair/register?siteId="
                        + form.getString(R.string.site_id) + "&userId=" + user.userId,
                shadowOf((WebView) view(form, R.id.webview)).getLastLoadedUrl());
        form.toList(null);
        assertEquals(RepairListActivity.class.getName(), waitForStart(form).getComponent().getClassName());
    }

    @Test
    public void eachRequestOpensItsConsultReportAndEditPages() {
        User user = signIn(newUser());
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> repairs = (List<Map<String, Object>>) user.data.computeIfAbsent("ciRepairs",
                k -> Collections.synchronizedList(new ArrayList<>()));
        // the server's own form (restful/ciRepair/register) files the request
        repairs.add(Backend.map("repairId", "7001", "title", "信用卡逾期记录修复", "statusName", "处理中",
                "createTime", "2024-05-06 10:00:00"));

        RepairListActivity screen = launch(RepairListActivity.class);
        ListView list = (ListView) view(screen, R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("信用卡逾期记录修复", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("处理中", ((TextView) row.findViewById(R.id.txt_statusName)).getText().toString());

        String[][] buttons = {{"协商", "consult"}, {"报修", "report"}, {"征信问题填写", "edit"}};
        int[] ids = {R.id.btn_consult, R.id.btn_report, R.id.layout_edit};
        for (int i = 0; i < ids.length; i++) {
            later();
            row.findViewById(ids[i]).performClick();
            Intent page = waitForStart(screen);
            assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(buttons[i][0], page.getStringExtra("title"));
            assertEquals(backend.baseUrl() + "restful/ciRepair/" + buttons[i][1] + "/7001", page.getStringExtra("url"));
        }
    }
}
