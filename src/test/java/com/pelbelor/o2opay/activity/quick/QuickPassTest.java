/*
 * Drives the quick-pass flows end to end against the test backend, which keeps each application as
 * a map in the user's "quickApps" list. The own-application path goes through a confirm dialog to
 * the apply web page. The help path checks the fields in order and then opens the QR code screen.
 * The list path seeds two applications and switches category between the two statuses. The
 * class-wide native graphics mode is set so that the QR bitmap can actually be drawn.
 */
package com.pelbelor.o2opay.activity.quick;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.WebChromeActivity;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.User;

/** 云闪付 (B8): QuickPass → own application, help another person apply (QR code), the application list */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickPassTest extends AppTestBase {

    @Test
    public void ownApplicationIsConfirmedAndOpensTheApplyPage() {
        // The real name and ID card are set before sign-in, so the confirm dialog has values to
        // echo back.
        User user = newUser();
        user.realName = "王五";
        user.idCard = "110101199003077777";
        signIn(user);
        QuickPassActivity pass = launch(QuickPassActivity.class);
        pass.toApply(null);
        // The intent is taken from the quick-pass screen's queue of started activities and
        // launched as the apply screen.
        QuickApplyActivity screen = launch(QuickApplyActivity.class, shadowOf(pass).getNextStartedActivity());
        // Calling toSelf before the private phone field is loaded would build the dialog from
        // empty data, so the test waits for that field first.
        waitFor(() -> ReflectionHelpers.getField(screen, "phone") != null);

        screen.toSelf(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(user.mobile, ((TextView) dialog.findViewById(R.id.txt_phone)).getText().toString());
        assertEquals(user.idCard, ((TextView) dialog.findViewById(R.id.txt_idCard)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent page = waitForStart(screen);
        assertEquals("信息已提交！", latestToast());
        assertEquals(WebChromeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("云闪付", page.getStringExtra("title"));
        @SuppressWarnings("unchecked")
        Map<String, Object> app = ((List<Map<String, Object>>) user.data.get("quickApps")).get(0);
        // The self flag and status are joined into one string, "true 00", so a single assertion
        // reports both values on failure.
        assertEquals("true 00", app.get("self") + " " + app.get("status"));
        // The apply id is read back from the stored application, so the URL must carry the id that
        // the backend assigned.
        assertEquals(backend.baseUrl() + "restful/quickPass/applyPage?applyId=" + app.get("applyId"), page.getStringExtra("url"));
    }

    @Test
    public void helpingAnotherPersonApplyShowsTheirQrCode() {
        User user = signIn(newUser());
        QuickApplyActivity apply = launch(QuickApplyActivity.class);
        apply.toHelp(null);
        QuickHelpApplyActivity screen = launch(QuickHelpApplyActivity.class, shadowOf(apply).getNextStartedActivity());
        type(screen, R.id.et_realName, "赵六");
        type(screen, R.id.et_idCard, "110101199003071234");
        screen.toRegist(null);
        // The first attempt has a name and an ID card but no mobile, so it must be refused with
        // the blank-mobile toast before any call is made.
        assertEquals("手机号不能为空!", latestToast());
        type(screen, R.id.et_mobile, "13700001111");
        screen.toRegist(null);

        // Only the second attempt, with a mobile filled in, starts the QR code screen.
        Intent qr = waitForStart(screen);
        assertEquals(QuickQrCodeActivity.class.getName(), qr.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Map<String, Object> app = ((List<Map<String, Object>>) user.data.get("quickApps")).get(0);
        assertEquals("赵六 13700001111 00", app.get("realName") + " " + app.get("phone") + " " + app.get("status"));
        QuickQrCodeActivity code = launch(QuickQrCodeActivity.class, qr);
        // The test polls until the image view holds a bitmap drawable with a bitmap inside. A null
        // drawable or a null bitmap keeps it waiting.
        waitFor(() -> {
            BitmapDrawable d = (BitmapDrawable) ((ImageView) view(code, R.id.img_myQRCode)).getDrawable();
            return d != null && d.getBitmap() != null;
        });
    }

    /**
     * Builds a stored application. Only the name and status vary, and the phone 13700002222 is the
     * one that appears masked in the list assertions.
     */
    private static Map<String, Object> application(String name, String status) {
        Map<String, Object> app = new HashMap<>();
        app.put("realName", name);
        app.put("phone", "13700002222");
        app.put("idCard", "110101199003071234");
        app.put("status", status);
        app.put("createTime", "2024-05-01 10:00:00");
        return app;
    }

    /**
     * Reads the rows between the list's headers and footers as "name phone" strings. With 1
     * header, 1 row and 1 footer, getCount is 3 and i runs only over 1. A null adapter gives an
     * empty list, so callers keep waiting.
     */
    private static List<String> names(QuickListActivity screen) {
        ListView list = ((PullToRefreshListView) view(screen, R.id.pl_data)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            android.view.View row = adapter.getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.txt_realName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.txt_phone)).getText());
        }
        return out;
    }

    @Test
    public void listShowsApprovedThenPendingApplications() {
        User user = signIn(newUser());
        List<Map<String, Object>> apps = Collections.synchronizedList(new ArrayList<>());
        // Status "10" should appear under the default category and "00" only under the category
        // tagged "102".
        apps.add(application("已通过", "10"));
        apps.add(application("处理中", "00"));
        user.data.put("quickApps", apps);
        QuickPassActivity pass = launch(QuickPassActivity.class);
        pass.toList(null);
        QuickListActivity screen = launch(QuickListActivity.class, shadowOf(pass).getNextStartedActivity());
        // The shown phone is masked: 13700002222 appears as 137****2222.
        waitFor(() -> names(screen).equals(Collections.singletonList("已通过 137****2222")));
        later();
        // The category view is found by its tag "102" in the window's decor view and passed to the
        // click handler, which must switch the list to the pending row alone.
        screen.categoryClick(screen.getWindow().getDecorView().findViewWithTag("102"));
        waitFor(() -> names(screen).equals(Collections.singletonList("处理中 137****2222")));
    }
}
