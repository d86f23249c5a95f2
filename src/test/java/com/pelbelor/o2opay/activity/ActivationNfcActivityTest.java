/*
 * Exercises the NFC tag activation screen against the user's backend record. On launch the screen
 * requests a tag payload, which adds an entry with an empty uuid to the user's nfcTags list. What
 * the activate button does then depends on whether a tag intent has reached the screen. Both tests
 * wait for the payload before clicking, since it arrives through a request.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.nfc.NfcAdapter;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

import backend.User;

/** 银联碰一碰 (A31): the screen fetches the tag payload at once; activating needs a tag on the phone */
public class ActivationNfcActivityTest extends AppTestBase {

    @Test
    public void payloadIsIssuedAndActivatingWithoutATagAsksForOne() {
        User user = signIn(newUser());
        ActivationNfcActivity screen = launch(ActivationNfcActivity.class);
        // Reads the private qrcinfo field by reflection, so the click below cannot race the
        // payload request.
        waitFor(() -> ReflectionHelpers.getField(screen, "qrcinfo") != null);
        @SuppressWarnings("unchecked")
        Map<String, Object> tag = ((List<Map<String, Object>>) user.data.get("nfcTags")).get(0);
        // The issued tag's uuid stays empty until a tag is actually written.
        assertEquals("", tag.get("uuid"));

        view(screen, R.id.xx_activity_nfc_writeandlocktag).performClick();
        // With no tag intent delivered, the click only asks the user to place the card on the
        // phone.
        assertEquals("请贴卡", latestToast());
    }

    @Test
    public void aTagThatCannotBeWrittenIsReportedAsAFailedActivation() {
        User user = signIn(newUser());
        // A controller is used instead of launch so a new intent can be delivered later to this
        // same running screen.
        ActivityController<ActivationNfcActivity> controller = Robolectric.buildActivity(ActivationNfcActivity.class).setup();
        ActivationNfcActivity screen = controller.get();
        waitFor(() -> ReflectionHelpers.getField(screen, "qrcinfo") != null);
        // Delivers a Robolectric mock tag as if the phone had discovered it. Writing to that tag
        // fails, which drives the failure path.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag()));

        view(screen, R.id.xx_activity_nfc_writeandlocktag).performClick();
        assertEquals("激活失败，请重试:先贴卡，再点击激活按钮 标签不支持写入", latestToast());
        @SuppressWarnings("unchecked")
        Map<String, Object> tag = ((List<Map<String, Object>>) user.data.get("nfcTags")).get(0);
        // A failed write leaves the issued tag unbound, with its uuid still empty.
        assertEquals("", tag.get("uuid"));
    }
}
