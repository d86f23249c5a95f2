/*
 * Follows upgrades from the rank list to the pay page for a verified user, stopping before any
 * payment. upgrade(pos) taps the button of rank row 0 or 1 on UpgradeListActivity and returns the
 * intent that starts. Row 0 leads to IrUpgradeActivity for VIP; row 1 goes straight to
 * UpgradePayActivity for an agent rank. channels() launches the pay-channel screen and waits for
 * its two channels. The pay page is JdPayWebActivity with a URL carrying user id, token and the
 * chosen pluginId. Further tests cover an empty channel list and a failed channel request.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.irepayment.IrTestBase;
import com.pelbelor.o2opay.activity.irepayment.IrUpgradeActivity;
import com.pelbelor.o2opay.activity.irepayment.UpgradePayActivity;
import com.pelbelor.o2opay.activity.receive.JdPayWebActivity;

import java.util.ArrayList;

import org.junit.Test;

import backend.Backend;
import backend.Fail;
import backend.User;

/** 我的 → 升级: VIP (IrUpgrade) or an agent rank, through the pay-channel screen to the pay page; nothing gets paid. */
public class UpgradeTest extends IrTestBase {

    /** taps the upgrade button of rank row pos on UpgradeList and returns the Intent it starts */
    private static Intent upgrade(int pos) {
        UpgradeListActivity ranks = launch(UpgradeListActivity.class);
        ListView list = (ListView) view(ranks, R.id.list);
        // Two ranks must be listed before a row view is built, so positions 0 and 1 both exist.
        waitFor(() -> rows(list) == 2);
        list.getAdapter().getView(pos, null, list).findViewById(R.id.btn_sj).performClick();
        return waitForStart(ranks);
    }

    /** UpgradePay with its channels loaded */
    private static UpgradePayActivity channels(Intent start) {
        UpgradePayActivity pay = launch(UpgradePayActivity.class, start);
        waitFor(() -> rows((ListView) view(pay, R.id.plugin_list)) == 2);
        return pay;
    }

    @Test
    public void vipIsBoughtOnThePayPage() {
        User user = verifiedUser();
        Intent vip = upgrade(0);
        assertEquals(IrUpgradeActivity.class.getName(), vip.getComponent().getClassName());
        IrUpgradeActivity upgrade = launch(IrUpgradeActivity.class, vip);
        // Waiting for the original price text means the VIP details have loaded before the pay
        // button is tapped.
        waitFor(() -> "原价:298元".equals(text(upgrade, R.id.txt_orPrice)));
        later();
        upgrade.toOnlinePay(null);

        UpgradePayActivity pay = channels(waitForStart(upgrade));
        later();
        pay.toDZDF(null);
        Intent page = waitForStart(pay);
        assertEquals(JdPayWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("升级VIP开通", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains(
                "restful/payment/open-ir-upay?userId=" + user.userId + "&accessToken=" + user.token + "&pluginId=quickPlugin"));
        // irStatus stays empty because only the pay page is opened and nothing is paid.
        assertEquals("", user.irStatus);
    }

    @Test
    public void agentRankIsPaidThroughTheChosenChannel() {
        User user = verifiedUser();
        Intent rank = upgrade(1);
        assertEquals(UpgradePayActivity.class.getName(), rank.getComponent().getClassName());
        assertEquals("升级服务商", rank.getStringExtra("name"));

        UpgradePayActivity pay = channels(rank);
        ListView plugins = (ListView) view(pay, R.id.plugin_list);
        // Row 1 is built into the reused view of row 0, so this checks that the adapter resets the
        // icon on reuse, here to the WeChat mipmap.
        View reused = plugins.getAdapter().getView(1, plugins.getAdapter().getView(0, null, plugins), plugins);
        assertEquals(R.mipmap.icon_wx,
                shadowOf(((ImageView) reused.findViewById(R.id.img_icon)).getDrawable()).getCreatedFromResId());
        // Choosing row 1 must put pluginId=unionPlugin in the URL, after agentRankId=2 and the
        // token.
        plugins.performItemClick(null, 1, 1);
        later();
        pay.toDZDF(null);
        Intent page = waitForStart(pay);
        assertEquals("升级服务商", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains(
                "restful/upgrade/upgradeAgentRank?userId=" + user.userId + "&agentRankId=2&accessToken=" + user.token
                        + "&pluginId=unionPlugin"));
    }

    @Test
    public void emptyChannelListIsShown() {
        verifiedUser();
        // The channel endpoint returns an empty plugins list; the test passes as long as an
        // adapter is still set on the list.
        answer("restful/ciRepair/plugins", usual -> r -> Backend.map("plugins", new ArrayList<>()));
        UpgradePayActivity pay = launch(UpgradePayActivity.class, new Intent());
        waitFor(() -> ((ListView) view(pay, R.id.plugin_list)).getAdapter() != null);
    }

    @Test
    public void payNeedsALoadedChannel() {
        verifiedUser();
        // The channel request fails with a server-busy message, and the later pay tap must then
        // start no activity.
        answer("restful/ciRepair/plugins", usual -> r -> { throw new Fail("服务器繁忙,请稍后重试"); });
        UpgradePayActivity pay = launch(UpgradePayActivity.class, new Intent());
        waitForToast("服务器繁忙,请稍后重试");
        later();
        pay.toDZDF(null);
        assertNull(shadowOf(pay).getNextStartedActivity());
    }
}
