/*
 * Hosts the promotion-creation fragment and feeds it the merchant's location. On start it seeds an
 * Address from LocationManager and asks for a fix through mListener, which only hands the address
 * to the fragment. startLocate(boolean) instead switches LocationManager to mUploadListener and
 * runs a one-second countdown dialog. A fix then saves the promotion through the fragment, while a
 * failure either posts a retry prompt through mHandler or, from the third attempt on, saves with
 * 0.0 coordinates. The listeners, the handler and the timer chain share mAddress, isUpload,
 * getCount and mWaitingSeconds.
 */
package cn.obbetor.market.promotion.activity.createPromotion;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.base.BaseActivity;
import cn.obbetor.market.promotion.location.Address;
import cn.obbetor.market.promotion.location.LocationListener;
import cn.obbetor.market.promotion.location.LocationManager;
import cn.obbetor.market.promotion.utils.AppUtils;
import cn.obbetor.market.promotion.utils.Logger;
import cn.obbetor.market.promotion.view.SelectDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class CreateActivity extends BaseActivity {
    private CreatePromotionFragment createPromotionFragment;
    public File file;
    /**
     * Counts calls to startLocate(boolean) and is never reset here; below 3 a failed fix offers a
     * retry and the countdown dialog is shown, at 3 or more the promotion is saved with zeroed
     * coordinates instead.
     */
    public int getCount = 0;
    /**
     * Seconds each countdown starts from; restored after every fix, failure or countdown end.
     */
    private static final int WAITING_TIME = 60;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Replaced in onCreate by the retry handler; both are created on the main thread, so timer
     * ticks posted here run where views can be touched.
     */
    public Handler mHandler = new Handler();
    private Address mAddress;
    /**
     * Upload choice of the latest startLocate(boolean), passed to savePromotion and carried into a
     * retry prompt.
     */
    private boolean isUpload = false;
    private int mWaitingSeconds = WAITING_TIME;
    HashMap<String, String> event = new HashMap<String, String>();
    private LocationListener mListener, mUploadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_create);
        initView();
        // Falls back to an empty Address so the failure callbacks always have a non-null object to
        // zero.
        mAddress = LocationManager.getInstance().getCurrentAddress();


        if (null == mAddress) {
            mAddress = new Address();
        }
        mListener = new LocationListener() {

            @Override
            public void onGetLocation(Address address) {
                mAddress = address;
                HashMap<String, String> event = new HashMap<>();
                event.put("Longitude", "" + mAddress.getLng());
                event.put("Latitude", "" + mAddress.getLat());
                if (!event.isEmpty()) {
                    AppUtils.onEvent("user_getposition_success", event);
                }
                Log.d("latSuccess", String.valueOf(address.getLat()));
                Log.d("lngSuccess", String.valueOf(address.getLng()));
                // This path only refreshes the fragment's address; nothing is saved.
                createPromotionFragment.setLocateAddress(mAddress);
                // Stopped on the UI thread, the same thread the ticks run on through mHandler.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        stopTimer();
                    }
                });
                // Resets the countdown so the next startLocate(boolean) starts again from
                // WAITING_TIME.
                mWaitingSeconds = WAITING_TIME;
                hideLoadingDialog();

            }

            @Override
            public void onFailed() {
                // A failed plain locate only zeroes the coordinates and reports the event; nothing
                // reaches the fragment and no timer or dialog is touched.
                mAddress.setLat(0.0);
                mAddress.setLng(0.0);
                HashMap<String, String> event = new HashMap<>();
                event.put("Longitude", "" + mAddress.getLng());
                event.put("Latitude", "" + mAddress.getLat());
                AppUtils.onEvent("user_getposition_fail", event);
                Logger.d("latSuccess", String.valueOf(mAddress.getLat()));
                Logger.d("lngSuccess", String.valueOf(mAddress.getLng()));

            }

        };

        mUploadListener = new LocationListener() {

            @Override
            public void onGetLocation(Address address) {
                mAddress = address;
                HashMap<String, String> event = new HashMap<>();
                event.put("Longitude", "" + mAddress.getLng());
                event.put("Latitude", "" + mAddress.getLat());
                if (!event.isEmpty()) {
                    AppUtils.onEvent("user_getposition_success", event);
                }
                Log.d("latSuccess", String.valueOf(address.getLat()));
                Log.d("lngSuccess", String.valueOf(address.getLng()));
                // Saves with the fresh fix and the upload flag chosen when this attempt started.
                createPromotionFragment.savePromotion(mAddress, isUpload);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        stopTimer();
                    }
                });
                mWaitingSeconds = WAITING_TIME;
                hideLoadingDialog();

            }

            @Override
            public void onFailed() {
                mAddress.setLat(0.0);
                mAddress.setLng(0.0);
                HashMap<String, String> event = new HashMap<>();
                event.put("Longitude", "" + mAddress.getLng());
                event.put("Latitude", "" + mAddress.getLat());
                if (!event.isEmpty()) {
                    AppUtils.onEvent("user_getposition_fail", event);
                }
                Log.d("latSuccess", String.valueOf(mAddress.getLat()));
                Log.d("lngSuccess", String.valueOf(mAddress.getLng()));
                // Trace: getCount is 1 or 2 after the first or second startLocate(boolean), so the
                // failure posts a retry prompt one second later; on the third attempt getCount is
                // 3 and the promotion is saved with 0.0, 0.0 instead.
                if (getCount < 3) {
                    Message m = new Message();
                    // arg1 selects the upload flag for the retry: 0 restarts with false, 1 with
                    // true, so the retry keeps the user's choice.
                    m.arg1 = isUpload ? 1 : 0;
                    mHandler.sendMessageDelayed(m, 1000);
                } else {
                    createPromotionFragment.savePromotion(mAddress, isUpload);
                }
                // On the save path the timer is not stopped here; its chain keeps ticking until
                // mWaitingSeconds reaches 0, without showing the dialog because getCount is at
                // least 3.
                mWaitingSeconds = WAITING_TIME;
                hideLoadingDialog();

            }

        };

        // Timer Runnables posted here still run normally; only messages from
        // mUploadListener.onFailed reach handleMessage, and arg1 values 0 and 1 differ only in the
        // flag handed back to startLocate.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.arg1 == 0) {
                    hideLoadingDialog();
                    // Any tick already queued returns early in onTimer once the timer is stopped.
                    stopTimer();
                    // Confirming starts another attempt, which increments getCount again; cancel
                    // only closes the prompt and nothing is saved.
                    final SelectDialog dialog = new SelectDialog(CreateActivity.this);
                    dialog.showTitleWithMessage("未获取到商户位置", "请点击获取位置");
                    dialog.setNegativeButton(getResources().getString(R.string.common_cancle),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.setPositiveButton(getResources().getString(R.string.commom_affirm), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                            startLocate(false);

                        }
                    });
                } else if (msg.arg1 == 1) {
                    hideLoadingDialog();
                    stopTimer();
                    final SelectDialog dialog = new SelectDialog(CreateActivity.this);
                    dialog.showTitleWithMessage("未获取到商户位置", "请点击获取位置");
                    dialog.setNegativeButton(getResources().getString(R.string.common_cancle),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.setPositiveButton(getResources().getString(R.string.commom_affirm), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                            startLocate(true);

                        }
                    });

                }
            }

        };
        // Runs again so the fragment left attached is built with the address resolved above;
        // replace swaps out the one made by the first call, which still saw a null mAddress.
        initView();
        // The first locate uses mListener, so no countdown or save happens until
        // startLocate(boolean) is called.
        startLocate();
    }

    private void initView() {
        setTopTopic(getString(R.string.create_promotion_topic));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        createPromotionFragment = new CreatePromotionFragment();
        createPromotionFragment.setLocateAddress(mAddress);
        createPromotionFragment.setCreateViewType(0);
        ft.replace(R.id.create_promotionview, createPromotionFragment);
        ft.commit();
    }

    /**
     * Uses neither the timer nor getCount; results only refresh the fragment's address.
     */
    public void startLocate() {

        LocationManager.getInstance().startLocService();
        LocationManager.getInstance().setListener(mListener);
        LocationManager.getInstance().requestLoc();
    }

    @Override
    public void onStop() {
        // 退出时销毁定位
        super.onStop();
        LocationManager.getInstance().stopLocService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown and a pending retry prompt end with the screen.
        stopTimer();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen; other keys get the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Schedules a single tick countDownInterval ms ahead on a fresh Timer thread; repeated ticks
     * come from onTimer calling this again, and each call first cancels the previous timer so only
     * one tick is pending.
     */
    private void startTimer(int countDownInterval) {

        stopTimer();
        mTimer = new Timer("GET_VERIFYCODE");
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer threads can't touch views, so the tick is handed to mHandler on the main
                // thread.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        onTimer();
                    }
                });

            }
        };

        mTimer.schedule(mTimerTask, countDownInterval);
    }

    /**
     * Worked example from 60: ticks a second apart show 60, 59, down to 0, then the tick at 0
     * hides the dialog and schedules nothing more, about 61 seconds after startLocate(boolean).
     */
    private void onTimer() {
        if (mTimer == null || mTimerTask == null) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // getCount is already incremented when the first tick runs, so on the third
                // attempt the countdown still runs but no dialog appears.
                if (getCount < 3) {
                    String template = getString(R.string.locate_waiting);
                    showLoadingDialogLocked(String.format(template, mWaitingSeconds), false, false);
                }

            }
        });
        if (mWaitingSeconds == 0) {
            mWaitingSeconds = WAITING_TIME;
            hideLoadingDialog();
        } else {
            mWaitingSeconds--;
            startTimer(1000);

        }
    }

    private void stopTimer() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }

        if (null != mTimerTask) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * isUpload is set before the request so both listener callbacks and a retry prompt see this
     * attempt's choice; the first tick comes one second later.
     */
    public void startLocate(boolean value) {
        isUpload = value;
        startTimer(1000);
        getCount++;
        LocationManager.getInstance().startLocService();
        LocationManager.getInstance().setListener(mUploadListener);
        LocationManager.getInstance().requestLoc();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter closes the fragment's name list and is consumed, so no view receives it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            createPromotionFragment.hideNameList();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

}
