package com.pelbelor.o2opay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbelor.o2opay.activity.user.LoginActivity;

import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshBase;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.User;

/** Test helpers: the backend stand-in, sign-in through the app's login screen, waiting for worker threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static Backend backend;
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));
    private Set<Thread> threadsBefore;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.shared();
    }

    protected static String newMobile() {
        return String.format("138%08d", SEQ.incrementAndGet());
    }

    /**
     * Each test is a fresh start of the app, but Robolectric keeps static fields while it restarts its clock and
     * gives each test new storage directories: CommonUtils' last accepted tap and FileProvider's cached storage
     * roots (statics) are forgotten, as in a new process.
     */
    @Before
    public void freshProcess() throws Exception {
        Field last = CommonUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        threadsBefore = Thread.getAllStackTraces().keySet();
    }

    /**
     * The screens' requests run on threads of their own (new Thread(), "Thread-N") and post their answers to the main
     * looper, which Robolectric keeps for the next test (as it keeps ToastUtils' one Toast): each test waits for the
     * requests it started to end, so no answer lands in the next test.
     */
    @After
    public void requestsEnded() {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("Thread-") && !threadsBefore.contains(t) && t.isAlive()));
    }

    /** the user takes a moment (2 s of the main looper's time pass), so the next tap is no double tap */
    protected static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** a new account on the stand-in, not yet signed in */
    protected static User newUser() {
        return backend.addUser(newMobile(), "pwd123", null);
    }

    /** signs the account in as a user does on LoginActivity and waits for the stored token and the home screen's start */
    protected static User signIn(User user) {
        prefs().edit().remove("ACCESS_TOKEN").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_name, user.mobile);
        type(login, R.id.et_pwd, user.password);
        login.toLogin(null);
        waitFor(() -> !prefs().getString("ACCESS_TOKEN", "").isEmpty());
        waitForStart(login);
        return user;
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static View view(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /** the texts the screen shows, each in [brackets], in view order */
    protected static String screenText(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** runs the main looper until the condition holds (worker threads post their results to it) */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** the text of the latest toast (ToastUtils shows its text in a custom view) */
    protected static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View v = toast.getView();
        return v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** waits for a toast with exactly this text */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(latestToast()));
    }

    /**
     * the camera app (a device) that the screen has just started for a result: writes a photo (a JPEG made here)
     * where the Intent's EXTRA_OUTPUT asks (file: or content: Uri) and returns RESULT_OK
     */
    protected static void cameraTakesPhoto(Activity screen) throws IOException {
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream photo = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(out)) {
            ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** the row of the bottom sheet (NormalActionSheet) just shown that reads name, -1 if none */
    protected static int sheetRow(String name) {
        ListView rows = sheetList();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (name.equals(rows.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /** the rows of the bottom sheet just shown */
    protected static ListView sheetList() {
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_list);
    }

    /** shows a bottom sheet (a moment apart) until its rows, which the screen loads by a request, list name */
    protected static ListView sheet(Runnable showSheet, String name) {
        waitFor(() -> {
            later();
            showSheet.run();
            return sheetRow(name) >= 0;
        });
        return sheetList();
    }

    /** taps the row reading name of the bottom sheet just shown */
    protected static void pickInSheet(String name) {
        int pos = sheetRow(name);
        sheetList().performItemClick(null, pos, pos);
    }

    /** shows a bottom sheet until it lists name, then taps that row */
    protected static void choose(Runnable showSheet, String name) {
        sheet(showSheet, name);
        pickInSheet(name);
    }

    /** taps a row of a list or grid (with the list's own header rows counted) */
    protected static void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** the requests the test's screens started have ended and their answers are handled */
    protected void requestsAnswered() {
        requestsEnded();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** until the test ends, the stand-in answers path through what answer makes of its usual handler */
    protected static void answer(String path, UnaryOperator<Backend.Api> answer) {
        Backend.Api usual = backend.api(path);
        USUAL.putIfAbsent(path, usual);
        backend.post(path, answer.apply(usual));
    }

    private static final Map<String, Backend.Api> USUAL = new HashMap<>();

    @After
    public void usualAnswers() {
        USUAL.forEach(backend::post);
        USUAL.clear();
    }

    /** pulls the list down past its header and lets go, as a user asks for a reload */
    protected static void pullToRefresh(PullToRefreshBase<?> pull) {
        pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 100, 0));
        pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 2000, 0));
        pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 2000, 0));
    }

    /** lets the sign-in expire, pulls the list, and waits for the refused reload to say so and end the refresh */
    protected static void refusedReloadEndsTheRefresh(PullToRefreshBase<?> pull) {
        prefs().edit().putString("ACCESS_TOKEN", "expired").commit();
        pullToRefresh(pull);
        assertTrue(refreshing(pull));
        waitForToast("登录已失效,请重新登录");
        waitFor(() -> pull.findViewById(R.id.pull_to_refresh_content).getVisibility() == View.GONE);
    }

    /** whether the list's pull-to-refresh header still shows */
    protected static boolean refreshing(PullToRefreshBase<?> pull) {
        return pull.findViewById(R.id.pull_to_refresh_content).getVisibility() == View.VISIBLE;
    }

    /** waits until the screen starts another screen and returns its Intent */
    protected static Intent waitForStart(Activity screen) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return started[0];
    }
}
