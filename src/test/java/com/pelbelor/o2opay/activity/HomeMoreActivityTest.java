/*
 * Tests the more-services grid for a signed-in user without real-name approval. Positions 2 to 8
 * of gd each start a service screen, positions 9 and 10 of gd and position 0 of gd2 only show the
 * not-built toast, and position 1 of gd shows the real-name toast. Started screens are read with
 * Robolectric's getNextStartedActivity, which takes each recorded Intent off the list, so every
 * click is checked on its own.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.receive.creditrepayment.CreditInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** More services: the grid opens the service screens; items not built yet say so. */
public class HomeMoreActivityTest extends AppTestBase {

    private HomeMoreActivity more;

    @Before
    public void signedIn() {
        signIn(newUser());
        more = launch(HomeMoreActivity.class);
    }

    @Test
    public void gridOpensTheServiceScreens() {
        GridView grid = (GridView) view(more, R.id.gd);
        // Indexed by pos - 2: pos 2 maps to SKActivity and pos 8 to CardEvaluationActivity, seven
        // screens for seven positions.
        Class<?>[] screens = {SKActivity.class, MyProfitActivity.class, LoanActivity.class, CreditInfoActivity.class,
                ZxzsActivity.class, ContactBankActivity.class, CardEvaluationActivity.class};
        for (int pos = 2; pos < 9; pos++) {
            grid.performItemClick(null, pos, pos);
            assertEquals(screens[pos - 2].getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void itemsNotBuiltYetSaySo() {
        for (int pos = 9; pos < 11; pos++) {
            // Clears the toasts recorded so far before each click.
            ShadowToast.reset();
            ((GridView) view(more, R.id.gd)).performItemClick(null, pos, pos);
            waitForToast("功能努力开发中...");
            // null means the item started no screen.
            assertEquals(null, shadowOf(more).getNextStartedActivity());
        }
        ShadowToast.reset();
        ((GridView) view(more, R.id.gd2)).performItemClick(null, 0, 0);
        waitForToast("功能努力开发中...");
    }

    @Test
    public void repaymentServicesNeedRealNameApproval() {
        ((GridView) view(more, R.id.gd)).performItemClick(null, 1, 1);
        waitForToast("请先实名认证!");
        // The gate stops the item before any screen is started.
        assertEquals(null, shadowOf(more).getNextStartedActivity());
    }
}
