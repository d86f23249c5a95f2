package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import backend.User;

/** 银联碰一碰 (A31): the screen fetches the tag payload at once; activating needs a tag on the phone */
public class ActivationNfcActivityTest extends AppTestBase {

    @Test
    public void payloadIsIssuedAndActivatingWithoutATagAsksForOne() {
        User user = signIn(newUser());
        ActivationNfcActivity screen = launch(ActivationNfcActivity.class);
        waitFor(() -> user.data.get("nfcTags") != null);
        @SuppressWarnings("unchecked")
        Map<String, Object> tag = ((List<Map<String, Object>>) user.data.get("nfcTags")).get(0);
        assertEquals("", tag.get("uuid"));

        view(screen, R.id.xx_activity_nfc_writeandlocktag).performClick();
        assertEquals("请贴卡", latestToast());
    }
}
