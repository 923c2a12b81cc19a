/*
 * Opens the database inspector activity and finishes itself at once, so only the inspector stays
 * on the back stack.
 */
package cn.obbetor.market.promotion.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;

import cn.obbetor.market.promotion.ui.activity.BaseActivity;

import im.dino.dbinspector.activities.DbInspectorActivity;

public class AppDBActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=new Intent(this, DbInspectorActivity.class);
        startActivity(intent);
        finish();
    }

}
