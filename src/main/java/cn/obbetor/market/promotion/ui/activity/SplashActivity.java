/*
 * Decides where the app goes on launch. With no stored user it shows a welcome image for 2000 ms
 * and then opens the login page. With a user it goes straight to the main page if the login is
 * still valid, or else logs out and opens the login page. In every branch this activity finishes
 * itself, so it never stays in the back stack.
 */
package cn.obbetor.market.promotion.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.core.Managers;
import cn.obbetor.market.promotion.util.FileUtils;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

/**
 * 进入应用的时候，启动此Activity 作为欢迎界面
 */
public class SplashActivity extends Activity {

    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup();
    }

    /**
     * 初始化及处理业务逻辑.
     */
    private void setup() {
        // 如果用户没登陆, 显示开机画面2秒
        if (Managers.accountManager.getUser() == null) {
            // requestWindowFeature must be called before setContentView, because Android throws
            // once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_splash);

            // 显示图片
            this.showWelcomeImage();

            // 登录验证
            handler.postDelayed(new Runnable() {
                public void run() {
                    // 释放欢迎界面的图片
                    releaseWelcomeImage();

                    Managers.navigator.loginPage().startActivity(SplashActivity.this);
                    SplashActivity.this.finish();
                }
            }, 2000);

        } else {
            // 如果用户已经在, 则马上进入主界面,不等待
            if (Managers.accountManager.isLoginValid()) {
                Managers.navigator.mainPage(Managers.accountManager.getUser()).startActivity(this);
            } else {
                // The stale session is cleared before the login page opens. Both branches then
                // call finish at once, so no splash image is loaded.
                Managers.accountManager.logout();
                Managers.navigator.loginPage().startActivity(this);
            }
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left before the two seconds are up, the login page is not opened.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 显示图片
     */
    private void showWelcomeImage() {
        final ImageView welcomeImg = (ImageView) this.findViewById(R.id.welcomeImg);

        // The request uses the application context, so it is not bound to this activity. RGB_565
        // takes two bytes per pixel instead of four for ARGB_8888, and the two memory policies
        // neither read from nor write to Picasso's memory cache.
        Picasso.with(this.getApplicationContext())
                .load(R.drawable.in)
                .fit()
                .config(Bitmap.Config.RGB_565)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(welcomeImg);

    }

    /**
     * 释放欢迎界面的图片
     */
    final void releaseWelcomeImage() {
        ImageView welcomeImg = (ImageView) this.findViewById(R.id.welcomeImg);
        FileUtils.releaseImage(welcomeImg);
        // 手动调用系统垃圾回收
        System.gc();
    }

}
