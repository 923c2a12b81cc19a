/*
 * Hosts CreatePromotionFragment in view type 1, configured with the promotion index passed under
 * PROMOTIONIDKEY. The index is set on the fragment before the transaction commits, so the fragment
 * has it when it is attached. Back finishes the screen, and onKeyDown consumes every key event.
 */
package cn.obbetor.market.promotion.activity.promotionDetail;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.activity.createPromotion.CreatePromotionFragment;
import cn.obbetor.market.promotion.base.BaseActivity;

import java.util.HashMap;

public class PromotionEditDetailActivity extends BaseActivity {
    private CreatePromotionFragment createPromotionFragment;
    /**
     * Callers must put the index under this key as a String, because onCreate reads it with
     * getStringExtra.
     */
    public static final String PROMOTIONIDKEY = "promotionIndex";
    private String promotionIndex;
    HashMap<String, String> event = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        promotionIndex = getIntent().getStringExtra(PROMOTIONIDKEY);
        setView(R.layout.activity_create);
        initView();
    }

    private void initView() {

        setTopTopic(getString(R.string.create_promotion_info));
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        createPromotionFragment = new CreatePromotionFragment();
        createPromotionFragment.setPromotionIndex(promotionIndex);
        createPromotionFragment.setCreateViewType(1);
        t.replace(R.id.create_promotionview, createPromotionFragment);
        t.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

        }
        // Returning true for every key code means keys other than back are consumed and do
        // nothing.
        return true;
    }
}
