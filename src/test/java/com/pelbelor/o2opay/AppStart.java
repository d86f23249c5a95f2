package com.pelbelor.o2opay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelbelor.o2opay.activity.MLauncherActivity;
import com.pelbelor.o2opay.activity.user.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.User;

/**
 * The start, run by the README's start command (not part of `mvn test`): the backend stand-in on 127.0.0.1, then the
 * app under Robolectric as its host. It launches MLauncherActivity as the launcher does and follows the screens it
 * opens, printing each screen's visible texts and writing a PNG of it under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart extends AppTestBase {

    private int shots;

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in: " + backend.baseUrl());
        User user = backend.addUser(newMobile(), "123456", null);
        System.out.println("account " + user.mobile + " / password " + user.password);

        Activity launcher = Robolectric.buildActivity(MLauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        show(launcher);
        launcher.findViewById(R.id.btn_go_next).performClick();

        LoginActivity login = (LoginActivity) follow(launcher);
        type(login, R.id.et_name, user.mobile);
        type(login, R.id.et_pwd, user.password);
        show(login);
        login.toLogin(null);

        Activity home = follow(login);
        for (int tab : new int[] {R.id.txt_tab_home, R.id.txt_tab_find, R.id.txt_tab_my}) {
            home.findViewById(tab).performClick();
            waitFor(() -> true);
            Thread.sleep(1500);
            waitFor(() -> true);
            show(home);
        }
    }

    /** starts the screen that this one asked for, as the system would */
    private Activity follow(Activity from) throws Exception {
        Intent next = waitForStart(from);
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        waitFor(() -> true);
        show(activity);
        return activity;
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ":" + screenText(activity));
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + png.getPath());
    }
}
