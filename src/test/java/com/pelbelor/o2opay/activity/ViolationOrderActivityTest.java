/*
 * Tests the car-violation order list and detail for a car owner, with one car and orders in the
 * states WAIT, DOING and DONE. The default tab shows only the waiting order, and its row opens
 * ViolOPayActivity with that order id. The tab tagged 102 shows the order in progress, and its row
 * opens VODetailActivity. statusOf returns the first data row's status text, or null when there is
 * none, so it can be polled while a tab reloads. The detail test launches VODetailActivity by
 * order id and checks its number, status and single violation row.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import java.util.Map;

import org.junit.Test;

import backend.User;

/** 我的订单 by status (car/orderList) and an order's detail (violOrder/voDetailInfo). */
public class ViolationOrderActivityTest extends CarTestBase {

    private static ListView rows(ViolationOrderActivity screen) {
        return ((PullToRefreshListView) view(screen, R.id.pl_data)).getRefreshableView();
    }

    @Test
    public void ordersAreListedByStatusAndOpenPayOrDetail() {
        User user = owner(true);
        Map<String, Object> car = addCar(user, "浙A12121");
        Map<String, Object> waiting = addOrder(user, car, "WAIT");
        Map<String, Object> doing = addOrder(user, car, "DOING");
        addOrder(user, car, "DONE");

        ViolationOrderActivity screen = launch(ViolationOrderActivity.class);
        ListView list = rows(screen);
        waitFor(() -> list.getAdapter() != null);
        // Data rows are the adapter count minus the header and footer views; one row means DOING
        // and DONE are not on this tab.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        tapRow(list, list.getHeaderViewsCount());
        Intent pay = waitForStart(screen);
        assertEquals(ViolOPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(waiting.get("orderId"), pay.getStringExtra("orderId"));

        // The tab is looked up by tag in the grandparent of txt_c_title, not in the whole window.
        View tab = ((View) view(screen, R.id.txt_c_title).getParent().getParent()).findViewWithTag("102");
        screen.categoryClick(tab);
        // Count and status are polled together because the old rows can still be shown until the
        // new tab's answer arrives.
        waitFor(() -> list.getAdapter().getCount() > 0 && "办理中".equals(statusOf(list)));
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        tapRow(list, list.getHeaderViewsCount());
        Intent detail = waitForStart(screen);
        assertEquals(VODetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(doing.get("orderId"), detail.getStringExtra("orderId"));
    }

    private static String statusOf(ListView list) {
        int first = list.getHeaderViewsCount();
        // With no data rows it returns null instead of building the footer's view, so a waiting
        // poll just tries again.
        if (list.getAdapter().getCount() - first - list.getFooterViewsCount() < 1) {
            return null;
        }
        View row = list.getAdapter().getView(first, null, list);
        return ((TextView) row.findViewById(R.id.txt_status)).getText().toString();
    }

    @Test
    public void detailShowsTheOrderAndItsViolations() {
        User user = owner(true);
        Map<String, Object> order = addOrder(user, addCar(user, "浙A34343"), "DONE");
        VODetailActivity screen = launch(VODetailActivity.class, new Intent().putExtra("orderId", (String) order.get("orderId")));
        ListView list = (ListView) view(screen, R.id.list_wz);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("订单号:" + order.get("sn"), text(screen, R.id.txt_sn));
        // A DONE order is shown as 已完成, and the violation list must hold exactly one row.
        assertEquals("已完成", text(screen, R.id.txt_statusName));
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("杭州火车站南广场", ((TextView) row.findViewById(R.id.txt_location)).getText().toString());
    }
}
