/*
 * Exercises the quick-receive screen SKActivity. Before each test a user signs in, fine-location
 * permission is granted and the GPS provider is enabled. open() launches the screen, feeds it one
 * GPS fix at 31.5, 121.25 and waits until both the channel adapter and the screen's bankCardList
 * are set. The pay button then either shows a card sheet and opens JdPayWebActivity or
 * BankCardAddActivity with a receive URL, or, on the NFC channel, creates an unpaid order and
 * starts the plugin activity. Other tests cover GPS off, a blank amount and a session that lapsed
 * before the channels loaded.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.receive.JdPayWebActivity;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.wepayplugin.nfcstd.WepayPayActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.User;

/** 快捷收款 (A9): channels, the card sheet, the location from the AMap stand-in, the web pay page and the NFC channel */
public class SKActivityTest extends AppTestBase {

    /**
     * Set in signInWithGpsOn and read by receiveUrl for the id and token the expected URLs carry.
     */
    private User user;
    /**
     * Kept so tests can switch providers and push fixes while the screen is running.
     */
    private LocationManager locationManager;

    @Before
    public void signInWithGpsOn() {
        user = signIn(newUser());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** opens 快捷收款 as the home grid does, lets the GPS report a fix and waits for the channels and cards */
    private SKActivity open() {
        SKActivity sk = launch(SKActivity.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(121.25);
        fix.setTime(System.currentTimeMillis());
        // The fix is pushed after launch; receiveUrl expects it written with six decimals,
        // mapLat=31.500000 and mapLng=121.250000.
        shadowOf(locationManager).simulateLocation(fix);
        ListView channels = (ListView) view(sk, R.id.plugin_list);
        // bankCardList is a field of the screen read by reflection; waiting on it means the
        // card-list answer has arrived before the sheet is opened.
        waitFor(() -> channels.getAdapter() != null && ReflectionHelpers.getField(sk, "bankCardList") != null);
        return sk;
    }

    /** the rows of the sheet on screen and a tap on row pos */
    private static List<String> pickFromSheet(int pos) {
        // Reads the rows from the most recent dialog; a negative pos taps the last row, which is
        // the add-card entry in these tests.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView list = (ListView) sheet.findViewById(R.id.action_sheet_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(String.valueOf(list.getAdapter().getItem(i)));
        // performItemClick gets a null view, so the sheet's listener has to work from the position
        // alone.
        list.performItemClick(null, pos < 0 ? rows.size() - 1 : pos, 0);
        return rows;
    }

    /**
     * The URL is compared as a whole string, so parameter order and number formatting must match
     * the screen's exactly.
     */
    private String receiveUrl(String pluginId, String amount) {
        return HttpUtils.URL_WEB_SSL + "restful/payment/receive?userId=" + user.userId + "&pluginId=" + pluginId
                + "&mapLat=31.500000&mapLng=121.250000&amount=" + amount + "&accessToken=" + user.token;
    }

    @Test
    public void boundCardOpensThePayPageWithTheInputAndTheLocation() {
        Map<String, Object> card = new java.util.HashMap<>();
        card.put("bankCardId", "77001");
        card.put("bankName", "招商银行");
        card.put("cardNumber", "6225880112345678");
        List<Map<String, Object>> cards = new ArrayList<>();
        cards.add(card);
        // Putting payCards on the user's data gives the card-list request one bound card to
        // return.
        user.data.put("payCards", java.util.Collections.synchronizedList(cards));

        SKActivity sk = open();
        ListView channels = (ListView) view(sk, R.id.plugin_list);
        // Two channels are expected: quick pay at position 0 and the NFC channel at position 1,
        // which the NFC test selects.
        assertEquals(2, channels.getAdapter().getCount());
        View row = channels.getAdapter().getView(0, null, channels);
        assertEquals("快捷收款", ((TextView) row.findViewById(R.id.txt_pluginName)).getText().toString());
        assertEquals("T0到账", text(sk, R.id.txt_tunnelDesc));

        type(sk, R.id.txt_skje_1, "100.00");
        sk.toDZDF(view(sk, R.id.txt_skje_1));
        List<String> sheet = pickFromSheet(0);
        // The card is labelled by bank name and the last four digits of its number,
        // 6225880112345678 giving (5678), with the add-card entry after it.
        assertEquals("[招商银行 (5678), 添加银行卡]", sheet.toString());

        Intent pay = waitForStart(sk);
        assertEquals(JdPayWebActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("确认支付", pay.getStringExtra("title"));
        // A chosen card appends its bankCardId to the receive URL; the amount stays as typed,
        // 100.00.
        assertEquals(receiveUrl("quickPlugin", "100.00") + "&bankCardId=77001", pay.getStringExtra("url"));
    }

    @Test
    public void addCardEntryOpensCardBindingWithThePayUrl() {
        SKActivity sk = open();
        type(sk, R.id.txt_skje_1, "88");
        sk.toDZDF(view(sk, R.id.txt_skje_1));
        // With no bound card the sheet holds only the add-card entry, and the receive URL is
        // passed as unpayUrl without a bankCardId.
        assertEquals("[添加银行卡]", pickFromSheet(-1).toString());

        Intent add = waitForStart(sk);
        assertEquals(BankCardAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(receiveUrl("quickPlugin", "88"), add.getStringExtra("unpayUrl"));
    }

    @Test
    public void nfcChannelOrdersOnTheServerAndThePluginAnswersUnpaid() {
        SKActivity sk = open();
        ListView channels = (ListView) view(sk, R.id.plugin_list);
        // Selecting row 1 switches to the NFC channel, and the tunnel description changes to
        // match.
        channels.performItemClick(null, 1, 1);
        assertEquals("碰卡收款", text(sk, R.id.txt_tunnelDesc));
        type(sk, R.id.txt_skje_1, "12.5");
        sk.toDZDF(null);

        Intent plugin = waitForStart(sk);
        assertEquals(WepayPayActivity.class.getName(), plugin.getComponent().getClassName());
        Map<String, Object> order = user.records.get(user.records.size() - 1);
        // The typed 12.5 is stored on the order as 12.50 with status 待支付, and the order id must
        // appear somewhere in the plugin's extras.
        assertEquals("12.50", order.get("amount"));
        assertEquals("待支付", order.get("status"));
        assertTrue(plugin.getExtras().toString().contains(String.valueOf(order.get("orderId"))));

        // The plugin activity finishes at once here; its result is handed back to sk, which must
        // report the payment as failed.
        Activity payScreen = Robolectric.buildActivity(WepayPayActivity.class, plugin).setup().get();
        assertTrue(payScreen.isFinishing());
        shadowOf(sk).receiveResult(plugin, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
        assertEquals("支付失败", latestToast());
    }

    @Test
    public void gpsOffOpensLocationSettingsAndBlankAmountIsRefused() {
        SKActivity sk = open();
        // Both providers are turned off, so no location source is on and the pay tap sends the
        // user to the location settings.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        sk.toDZDF(null);
        assertEquals("请开启GPS导航...", latestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(sk).getNextStartedActivity().getAction());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        later();
        sk.toDZDF(null);
        assertEquals("金额不能为空!", latestToast());
    }

    @Test
    public void payAfterTheChannelsFailedToLoadIsRefused() {
        // Replacing the token invalidates the signed-in session, so the channel request ends with
        // the login-expired toast and no channels load.
        user.token = backend.newToken(); // signed in elsewhere: this session lapses
        later();
        SKActivity sk = launch(SKActivity.class);
        waitForToast("登录已失效,请重新登录");
        type(sk, R.id.txt_skje_1, "10");
        sk.toDZDF(null);
        // Paying with no channels loaded gives a data-error toast instead of starting a page.
        assertEquals("数据异常", latestToast());
    }
}
