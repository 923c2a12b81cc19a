package cn.obbetor.market.promotion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.obbetor.market.promotion.activity.login.LoginActivity;
import cn.obbetor.market.promotion.activity.splash.SplashActivity;

import org.junit.Test;

import java.time.Duration;

public class StartTest extends AppTestCase {

    @Test
    public void notLoggedIn_splashOpensLoginAfterOneSecond() throws Exception {
        SplashActivity splash = start(SplashActivity.class, intent(SplashActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        nextStarted(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }
}
