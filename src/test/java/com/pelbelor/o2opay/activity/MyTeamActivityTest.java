/*
 * Tests the team screen's direct and indirect member lists. The first test builds a chain of
 * invited users and opens each category's member list through openRow. The second test holds the
 * backend's direct-category answer until the user has switched to the indirect category, then
 * releases it and checks the late answer does not replace the indirect list.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.user.DirectUserListActivity;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import backend.User;

/** A14 team lists: members are the accounts registered with the user's invite code (直接), and theirs (间接) */
public class MyTeamActivityTest extends AppTestBase {

    /**
     * Builds a fresh view of position pos from the adapter and reads the text of view id in it.
     */
    private static String cell(ListView list, int pos, int id) {
        View row = list.getAdapter().getView(pos, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** opens the member list of the team row pos as the row tap does */
    private static DirectUserListActivity openRow(MyTeamActivity team, ListView groups, int pos) {
        // Clicks the row, checks the member list was started and launches it with that Intent.
        groups.performItemClick(null, pos, pos);
        Intent next = waitForStart(team);
        assertEquals(DirectUserListActivity.class.getName(), next.getComponent().getClassName());
        return launch(DirectUserListActivity.class, next);
    }

    private static String onlyMember(DirectUserListActivity members) {
        ListView rows = ((PullToRefreshListView) view(members, R.id.pl_data)).getRefreshableView();
        waitFor(() -> rows.getAdapter() != null);
        // Exactly one member row between the pull header and the footer.
        assertEquals(3, rows.getAdapter().getCount()); // header, one member, footer
        return cell(rows, 1, R.id.txt_account);
    }

    private static String masked(User u) {
        // Keeps the first three digits and everything from index 7: an 11-digit number such as
        // 13800000001 gives 138****0001.
        return u.mobile.substring(0, 3) + "****" + u.mobile.substring(7);
    }

    @Test
    public void directAndIndirectMembersComeFromInviteCodes() {
        User me = newUser();
        // friend is invited by me and friendsFriend by friend, giving one direct and one indirect
        // member.
        User friend = backend.addUser(newMobile(), "pwd123", me.mobile);
        User friendsFriend = backend.addUser(newMobile(), "pwd123", friend.mobile);
        newUser(); // registered without an invite code: in nobody's team
        signIn(me);

        MyTeamActivity team = launch(MyTeamActivity.class);
        ListView groups = (ListView) view(team, R.id.list);
        waitFor(() -> groups.getAdapter() != null);
        assertEquals("直接普通会员", cell(groups, 0, R.id.txt_name));
        assertEquals("1", cell(groups, 0, R.id.txt_count));
        assertEquals(masked(friend), onlyMember(openRow(team, groups, 0)));

        later();
        // The category view is found by its tag "102" and passed to the click handler the way a
        // tap would.
        team.categoryClick(team.getWindow().getDecorView().findViewWithTag("102"));
        waitFor(() -> "间接普通会员".equals(cell(groups, 0, R.id.txt_name)));
        assertEquals("1", cell(groups, 0, R.id.txt_count));
        assertEquals(masked(friendsFriend), onlyMember(openRow(team, groups, 0)));
    }

    @Test
    public void lateAnswerForTheCategoryLeftDoesNotReplaceTheList() throws Exception {
        signIn(newUser());
        CountDownLatch directAsked = new CountDownLatch(1), leave = new CountDownLatch(1);
        // Replaces the team request's answer: any request whose type is not "2" signals
        // directAsked and blocks until leave is counted down, then gets the usual answer. Type "2"
        // passes straight through, and the indirect list appears while the other request is
        // blocked.
        answer("restful/record/myteam", usual -> r -> {
            if (!"2".equals(r.get("type"))) {
                directAsked.countDown();
                leave.await();
            }
            return usual.call(r);
        });
        MyTeamActivity team = launch(MyTeamActivity.class);
        ListView groups = (ListView) view(team, R.id.list);
        // Blocks until the direct-category request has reached the backend and is held.
        directAsked.await();
        later();
        team.categoryClick(team.getWindow().getDecorView().findViewWithTag("102"));
        // The indirect list is shown while the direct answer is still held.
        waitFor(() -> groups.getAdapter() != null && "间接普通会员".equals(cell(groups, 0, R.id.txt_name)));
        // The held direct answer is released only after the switch. Once every request has been
        // answered, the list must still show the indirect category.
        leave.countDown();
        requestsAnswered();
        assertEquals("间接普通会员", cell(groups, 0, R.id.txt_name));
    }
}
