/*
 * Hosts a MatterSearchFragment inside a toolbar screen. onCreate maps the layout, puts a new
 * fragment into the container, and then passes the matter_view_id extra to it, so the fragment
 * must exist before the extra is read. Back, from either the toolbar button or the hardware key,
 * ends in finish, which hides the soft keyboard first.
 */
package cn.obbetor.market.promotion.ui.activity.matter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.ui.activity.BaseActivity;
import cn.obbetor.market.promotion.util.ActivityHelper;

@ViewMapping(R.layout.activity_matter_search)
public class MatterSearchActivity extends BaseActivity {

    private MatterSearchFragment matterFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addMappedView();
        setupFragment();

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields 0, which is still passed to the fragment.
            int matterViewId = intent.getIntExtra("matter_view_id", 0);
            this.matterFragment.setMatterViewId(matterViewId);
        }

    }

    private void setupFragment() {
        setLeftButtonBackground(R.drawable.tool_bar_back_icon);
        this.leftButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MatterSearchActivity.this.finish();
            }

        });
        this.setTitle(getString(R.string.matter_search_topic));
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        this.matterFragment = new MatterSearchFragment();
        // replace keeps a single fragment in llayout_matter. The field is assigned before commit
        // runs, so onCreate can call setMatterViewId on it right away.
        t.replace(R.id.llayout_matter, matterFragment);
        t.commit();
    }

    /**
     * Back closes only when there is no fragment or it agrees, and is consumed either way. Other
     * keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (matterFragment == null || matterFragment.canClose()) {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Hiding the keyboard before super.finish covers the toolbar button and the back key,
        // because both close through finish.
        ActivityHelper.hideSoftInput(this);
        super.finish();
    }

}
