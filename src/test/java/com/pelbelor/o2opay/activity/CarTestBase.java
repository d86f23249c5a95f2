package com.pelbelor.o2opay.activity;

import com.pelbelor.o2opay.AppTestBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.User;

/** Car-owner screens: a signed-in owner and cars/orders on the stand-in, as its own endpoints keep them. */
public abstract class CarTestBase extends AppTestBase {

    /** a fresh signed-in user; vip makes the stand-in count the user as a car-owner VIP (only paying does that) */
    protected static User owner(boolean vip) {
        User user = newUser();
        if (vip) {
            user.data.put("carVip", "10");
        }
        return signIn(user);
    }

    @SuppressWarnings("unchecked")
    protected static List<Map<String, Object>> rows(User user, String key) {
        return (List<Map<String, Object>>) user.data.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** a car as car/add keeps it */
    protected static Map<String, Object> addCar(User user, String carNum) {
        String id = backend.newId();
        Map<String, Object> car = Backend.map("id", id, "carId", id, "carNum", carNum, "carFrameNum", "LFV2A2150" + id,
                "engineNum", "E" + id, "name", "张三", "mobile", user.mobile, "province", "浙江", "city", "杭州",
                "remarks", "", "createTime", Backend.now());
        rows(user, "cars").add(car);
        return car;
    }

    /** a violation order as violOrder/add keeps it, in the given status (WAIT, DOING, DONE) */
    protected static Map<String, Object> addOrder(User user, Map<String, Object> car, String status) {
        String id = backend.newId();
        Map<String, Object> record = Backend.map("location", "杭州火车站南广场", "content", "机动车违反规定停放",
                "time", "2024-03-0" + (id.length() % 9 + 1) + " 10:" + id.substring(id.length() - 2), "score", "0",
                "amount", "150.00", "scoreFee", "0.00", "serviceFee", "20.00");
        Map<String, Object> order = Backend.map("orderId", id, "sn", "VO" + id, "carId", car.get("id"),
                "carNum", car.get("carNum"), "records", new ArrayList<>(Collections.singletonList(record)),
                "totalScore", "0", "fineAmount", "150.00", "scoreFee", "0.00", "serviceFee", "20.00",
                "totalAmount", "170.00", "status", status, "createTime", Backend.now());
        rows(user, "violOrders").add(order);
        return order;
    }
}
