/*
 * Tests the novice guide. toNewuser must start the web screen with the new-user title and a URL
 * built from the backend's base URL. toPromoters must start the promoters screen, whose toTemp
 * only shows the not-built toast.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.pelbelor.o2opay.AppTestBase;

import org.junit.Test;

/** Novice guide: the new-user page, and the promoters screen whose one action is not built yet. */
public class NoviceActivityTest extends AppTestBase {

    @Test
    public void noviceGuideOpensTheNewUserPageAndThePromoters() {
        signIn(newUser());
        NoviceActivity novice = launch(NoviceActivity.class);
        novice.toNewuser(null);
        Intent page = waitForStart(novice);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("我是新用户", page.getStringExtra("title"));
        // The URL is the backend's base URL followed by the page's path.
        assertEquals(backend.baseUrl() + "restful/cms/myNewuser", page.getStringExtra("url"));
        later();
        novice.toPromoters(null);
        Intent toPromoters = waitForStart(novice);
        assertEquals(PromotersActivity.class.getName(), toPromoters.getComponent().getClassName());

        // The promoters screen is launched with the Intent the novice screen tried to start.
        PromotersActivity promoters = launch(PromotersActivity.class, toPromoters);
        promoters.toTemp(null);
        waitForToast("功能努力开发中...");
    }
}
