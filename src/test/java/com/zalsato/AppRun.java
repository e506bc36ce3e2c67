package com.zalsato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.irozon.sneaker.Sneaker;
import com.zalsato.login.LoginActivity;
import com.zalsato.login.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start (stubs/start.sh), not a test: starts the center stand-in and the app from its
 * launcher, prints each screen's visible texts and saves a PNG of it under target/screens. With
 * -Dapp.user and -Dapp.password it then logs in through LoginActivity and shows Home with the
 * balance, with the center's answer over it and again once that has gone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    private int screen;

    @Test
    public void run() throws Exception {
        AppSession.center();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ActivityMain home = Robolectric.buildActivity(ActivityMain.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        AppSession.waitFor(() -> false, 1500);
        show(home);

        String user = System.getProperty("app.user", "");
        if (user.isEmpty()) return;
        String password = System.getProperty("app.password", "");
        AppSession.provision(user, password, "R" + Math.abs(user.hashCode() % 10000), 1000000);
        home.findViewById(R.id.login).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        LoginActivity login = next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName())
                ? Robolectric.buildActivity(LoginActivity.class, next).setup().get() : AppSession.openLogin();
        AppSession.waitFor(() -> false, 500);
        show(login);
        ActivityMain loggedIn = AppSession.login(login, user, password);
        show(loggedIn);
        // Home again once the center's answer (a notice over its top) has gone.
        AppSession.waitFor(() -> loggedIn.getWindow().getDecorView().findViewWithTag(Sneaker.class) == null, 5000);
        show(loggedIn);
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        String name = String.format("%02d-%s", ++screen, activity.getClass().getSimpleName());
        System.out.println("== " + name);
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) System.out.println("  " + text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
