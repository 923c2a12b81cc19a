/*
 * Background entry point for the upgrade flow. Each intent that carries an action is forwarded to
 * the UpgradeManager singleton on the IntentService worker thread, one intent at a time.
 */
package cn.obbetor.market.promotion.service;

import android.app.IntentService;
import android.content.Intent;

import cn.obbetor.market.promotion.upgrade.UpgradeManager;

/**
 * Runs the upgrade steps that UpgradeManager sends here (show, download, install, clear) on a
 * worker thread, since the download blocks. The download's progress notification sends an intent
 * without an action, which has nothing to do.
 */
public class EDJService extends IntentService {

    public EDJService() {
        // The name labels the worker thread that IntentService creates.
        super("EDJService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            UpgradeManager.getInstance(getApplicationContext()).onHandleIntent(intent);
        }
    }
}
