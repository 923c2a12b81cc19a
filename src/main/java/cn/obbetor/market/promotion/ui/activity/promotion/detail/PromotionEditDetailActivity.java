/*
 * Edits a stored promotion by hosting CreatePromotionFragment in mode 1 and giving it the index
 * string from the intent under INDEX_KEY. The index must be set on the fragment before the
 * transaction commits it. Back is always consumed, and the screen closes only when the fragment's
 * canExit agrees.
 */
package cn.obbetor.market.promotion.ui.activity.promotion.detail;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.ui.activity.BaseActivity;
import cn.obbetor.market.promotion.ui.activity.promotion.create.CreatePromotionFragment;

import java.util.HashMap;

public class PromotionEditDetailActivity extends BaseActivity {

    /**
     * Intent extra key that callers use to pass the index; onCreate reads it once.
     */
    public static final String INDEX_KEY = "promotionIndex";

    private CreatePromotionFragment editFragment;

    private String promotionIndex;

    HashMap<String, String> params = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setupFragment, which passes it to the fragment; a missing extra gives null.
        promotionIndex = getIntent().getStringExtra(INDEX_KEY);
        setContentLayout(R.layout.activity_create);
        setupFragment();
    }

    private void setupFragment() {
        setLeftButtonBackground(R.drawable.tool_bar_back_icon);
        leftButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                PromotionEditDetailActivity.this.finish();
            }

        });
        setTitle(getString(R.string.create_promotion_info));
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        editFragment = new CreatePromotionFragment();
        editFragment.setPromotionIndex(promotionIndex);
        editFragment.setMode(1); // 修改门店
        t.replace(R.id.create_promotionview, editFragment);
        t.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the create screen, no onExit call comes before finish. Every key returns true, so
        // keys other than back also skip the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && (editFragment == null || editFragment.canExit())) {

            finish();
        }
        return true;
    }
}
