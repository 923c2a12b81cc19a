package cn.obbetor.market.promotion.service;

import android.app.IntentService;
import android.content.Intent;

import cn.obbetor.market.promotion.upgrade.UpgradeManager;

/**
 * Runs the upgrade steps that UpgradeManager sends here (show, download, install, clear) on a
 * worker thread, since the download blocks.
 */
public class EDJService extends IntentService {

    public EDJService() {
        super("EDJService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            UpgradeManager.getInstance(getApplicationContext()).onHandleIntent(intent);
        }
    }
}
