/*
 * Tests the indirect member list. A two-level invite chain is built on the test backend, and the
 * list must show only the second level. A refused reload must end the pull-to-refresh state.
 */
package com.pelbelor.o2opay.activity.user;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import org.junit.Test;

import backend.User;

/** B11: the indirect member list (no caller in the app): accounts registered with the invite codes of the user's direct members */
public class IndirectUserListActivityTest extends AppTestBase {

    @Test
    public void listsTheMembersOfTheDirectMembers() {
        User me = newUser();
        // The third argument links each new account to the mobile of the account before it: me,
        // then friend, then friendsFriend.
        User friend = backend.addUser(newMobile(), "pwd123", me.mobile);
        User friendsFriend = backend.addUser(newMobile(), "pwd123", friend.mobile);
        friendsFriend.realName = "赵六";
        // Auth status "10" is expected to show as "已认证" in the row.
        friendsFriend.authStatus = "10";
        // Signing in happens only after the chain is built, so the screen's first load sees all
        // three accounts.
        signIn(me);

        IndirectUserListActivity members = launch(IndirectUserListActivity.class);
        ListView rows = ((PullToRefreshListView) view(members, R.id.pl_data)).getRefreshableView();
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(3, rows.getAdapter().getCount()); // header, one member, footer
        // Index 1 skips the header and reads the single member row.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("赵六", ((TextView) row.findViewById(R.id.txt_realName)).getText().toString());
        assertEquals("已认证", ((TextView) row.findViewById(R.id.txt_status)).getText().toString());
    }

    @Test
    public void failedPullToRefreshEndsTheRefreshIndicator() {
        signIn(newUser());
        IndirectUserListActivity members = launch(IndirectUserListActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) view(members, R.id.pl_data);
        waitFor(() -> pull.getRefreshableView().getAdapter() != null);
        refusedReloadEndsTheRefresh(pull);
    }
}
