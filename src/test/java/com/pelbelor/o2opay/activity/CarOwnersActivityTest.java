/*
 * Tests the car-owner home screen and the car list screen, with cars seeded through CarTestBase. A
 * helper launches the home screen, waits for its car list and clears the starts made while
 * loading. VIP owners can open a car's violations, the grid entries and the VIP page. Non-VIP
 * owners get the same refusal for violations, adding a car and tapping a car row. Adding a car
 * also requires real-name approval.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.o2opay.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.User;

/** 车主服务 home (car/homePage) and 车辆信息 (MyCarActivity, car/carList). */
public class CarOwnersActivityTest extends CarTestBase {

    private static CarOwnersActivity loaded() {
        CarOwnersActivity home = launch(CarOwnersActivity.class);
        ListView list = (ListView) view(home, R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // Clears starts made while loading, so waitForStart and peekNextStartedActivity only see
        // starts caused by the test's taps.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    @Test
    public void vipOwnerSeesCarsAndOpensTheirViolations() {
        User user = owner(true);
        Map<String, Object> car = addCar(user, "浙A12345");
        CarOwnersActivity home = loaded();
        ListView list = (ListView) view(home, R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // Builds the row view from the adapter directly to read the car number it shows.
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_carNum);
        assertEquals("浙A12345", row.getText().toString());

        tapRow(list, 0);
        Intent violations = waitForStart(home);
        assertEquals(MyViolationActivity.class.getName(), violations.getComponent().getClassName());
        // The violations screen receives the car's id as the carId extra.
        assertEquals(car.get("carId"), violations.getStringExtra("carId"));

        // Grid position 1 opens the violation query and position 3 opens violation orders;
        // position 0, used below, opens the car list.
        tapRow((GridView) view(home, R.id.gd), 1);
        assertEquals(ViolQueryActivity.class.getName(), waitForStart(home).getComponent().getClassName());
        tapRow((GridView) view(home, R.id.gd), 3);
        assertEquals(ViolationOrderActivity.class.getName(), waitForStart(home).getComponent().getClassName());
        home.toOwnerVIP(null);
        assertEquals(OwnerVipActivity.class.getName(), waitForStart(home).getComponent().getClassName());
    }

    @Test
    public void myCarsListsEveryCarWithItsNumbers() {
        User user = owner(false);
        Map<String, Object> car = addCar(user, "浙B54321");
        CarOwnersActivity home = loaded();
        tapRow((GridView) view(home, R.id.gd), 0);
        Intent started = waitForStart(home);
        assertEquals(MyCarActivity.class.getName(), started.getComponent().getClassName());

        MyCarActivity cars = launch(MyCarActivity.class, started);
        ListView list = (ListView) view(cars, R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("浙B54321", ((TextView) row.findViewById(R.id.txt_carNum)).getText().toString());
        // The first property line shows the frame number behind a 车架号: prefix.
        assertEquals("车架号:" + car.get("carFrameNum"), ((TextView) row.findViewById(R.id.txt_property1)).getText().toString());
    }

    @Test
    public void nonVipIsRefusedViolationsAndAddingCars() {
        User user = owner(false);
        addCar(user, "浙C11111");
        CarOwnersActivity home = loaded();
        tapRow((GridView) view(home, R.id.gd), 1);
        waitForToast("该功能只对车主VIP用户开放!");
        home.toAddCar(null);
        waitForToast("该功能只对车主VIP用户开放!");
        ListView list = (ListView) view(home, R.id.list);
        tapRow(list, 0);
        waitForToast("该功能只对车主VIP用户开放!");
        // Exactly three toasts, one per refused action, and no started screen show that each
        // refusal stops its action.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
    }

    @Test
    public void addingACarNeedsRealNameApproval() {
        // A VIP owner whose authStatus is not "10" is still refused when adding a car.
        owner(true);
        CarOwnersActivity home = loaded();
        home.toAddCar(null);
        waitForToast("请先实名认证!");

        User approved = newUser();
        // authStatus "10" marks real-name approval and carVip "10" marks VIP; together they let
        // AddCarActivity open.
        approved.authStatus = "10";
        approved.data.put("carVip", "10");
        signIn(approved);
        // The home screen is loaded again so it reads the newly signed-in user.
        home = loaded();
        later();
        home.toAddCar(null);
        assertEquals(AddCarActivity.class.getName(), waitForStart(home).getComponent().getClassName());
    }
}
