/*
 * Follows the program screen by screen. Each pass runs the main looper for one simulated second,
 * gives network threads 200 ms of real time and drains the looper again. It then runs every
 * service started on the application and opens the next activity that the current screen or the
 * application started; print writes out the visible texts of each screen it opens. The newly
 * opened screen is the one whose started intents are checked on the next pass.
 */
package cn.obbetor.market.promotion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.obbetor.market.promotion.activity.splash.SplashActivity;
import cn.obbetor.market.promotion.app.AppConfig;
import cn.obbetor.market.promotion.app.CustomerAppProxy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start command's host: with the stand-in server up and the app's storage bucket on it, it
 * starts the program as Android would, the application and then the launcher screen, opens each
 * screen and service the program starts, and prints what each screen shows. It stops when nothing
 * new has opened for a few seconds.
 */
public class Start extends AppTestCase {

    @Test
    public void run() throws Exception {
        // The bucket and key come from the program's own config, so the photo uploads the program
        // makes find their bucket on the server.
        AppConfig config = (AppConfig) CustomerAppProxy.getProxy().getAppConfig();
        server.addBucket(config.getUPYBucket(), config.getUPYKey());
        Activity screen = Robolectric.buildActivity(SplashActivity.class, intent(SplashActivity.class)).setup().get();
        print(screen);
        int quiet = 0;
        // quiet counts passes in a row with no new screen, and a new screen resets it; the run
        // ends after five such passes, each one simulated second plus 200 ms of real sleep.
        while (quiet < 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(200);
            // This second idle delivers what network threads posted during the sleep.
            shadowOf(Looper.getMainLooper()).idle();
            Application app = RuntimeEnvironment.getApplication();
            Intent service;
            // Every queued service is run, in the order it was started, before any screen is
            // opened.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                System.out.println("[service] " + service.getComponent().getShortClassName() + " " + service.getAction());
                runService(service);
            }
            // The current screen is checked first; an activity started from the application
            // context is only picked up when the screen started none.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                print(screen);
                quiet = 0;
            } else {
                quiet++;
            }
        }
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("[screen] " + screen.getClass().getSimpleName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // Hidden views and everything under them are skipped; isShown also needs every ancestor to
        // be visible.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText();
            // An empty EditText contributes its hint instead, so a blank field still shows what it
            // asks for.
            if (TextUtils.isEmpty(shown) && text instanceof EditText) {
                shown = text.getHint();
            }
            if (!TextUtils.isEmpty(shown)) {
                texts.append("\n    ").append(shown);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
