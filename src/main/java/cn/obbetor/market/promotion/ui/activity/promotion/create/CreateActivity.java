/*
 * Hosts CreatePromotionFragment in mode 0 to create a promotion, and routes state saving, the back
 * key and the enter key to it. On recreation the saved Bundle becomes the new fragment's
 * arguments, so what saveState wrote is what the fragment gets back.
 */
package cn.obbetor.market.promotion.ui.activity.promotion.create;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.ui.activity.BaseActivity;

@ViewMapping(R.layout.activity_create)
public class CreateActivity extends BaseActivity {

    CreatePromotionFragment createFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addMappedView();
        setupFragment(savedInstanceState);

    }

    private void setupFragment(Bundle savedInstanceState) {
        setLeftButtonBackground(R.drawable.tool_bar_back_icon);
        leftButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CreateActivity.this.finish();
            }

        });
        setTitle(getString(R.string.create_promotion_topic));
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        createFragment = new CreatePromotionFragment();
        createFragment.setMode(0);
        // A fresh fragment is built every time, including after recreation; saved state reaches it
        // only through these arguments.
        if (savedInstanceState != null) createFragment.setArguments(savedInstanceState);
        t.replace(R.id.create_promotionview, createFragment);
        t.commit();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        if (createFragment != null) {
            // The fragment writes its state before super, so that state is part of the bundle
            // handed back to onCreate.
            createFragment.saveState(outState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns true here, so no key gets the default handling. Back closes only when
        // the fragment allows, and onExit runs before finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && (createFragment == null || createFragment.canExit())) {
            createFragment.onExit();
            finish();
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;

        // The event's action is not checked, so onEnterPressed runs for both the down and the up
        // event of one enter press. The key never reaches focused views.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            createFragment.onEnterPressed();
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


}
