/*
 * Checks that the promotion screen's course entry opens the course list, titled for the app's
 * video tutorials. Tapping a course opens OutsideWebActivity with the course title and its article
 * URL.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import org.junit.Test;

/** A21 courses: the list opens the course's page in the outside web screen */
public class CourseListActivityTest extends AppTestBase {

    @Test
    public void courseRowOpensItsPage() {
        signIn(newUser());
        PromotionActivity promotion = launch(PromotionActivity.class);
        promotion.toCourse(null);
        CourseListActivity courses = launch(CourseListActivity.class, waitForStart(promotion));
        assertEquals("APP使用视频教程", text(courses, R.id.txt_title));
        ListView rows = ((PullToRefreshListView) view(courses, R.id.pl_data)).getRefreshableView();
        // Four adapter items: the header at 0, two courses at 1 and 2, and the footer at 3.
        // Position 2 is the second course.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4); // header, 2 courses, footer
        rows.performItemClick(null, 2, 2);
        Intent page = waitForStart(courses);
        assertEquals(OutsideWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("如何制定还款计划", page.getStringExtra("title"));
        // The page address is the base URL plus the article path, here article 22.
        assertEquals(backend.baseUrl() + "restful/cms/article/22", page.getStringExtra("url"));
    }
}
