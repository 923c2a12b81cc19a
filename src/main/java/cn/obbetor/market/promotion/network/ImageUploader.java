/*
 * Uploads one promotion record and its photos as a chain of network requests, each started from
 * the previous request's callback. A record without a shop id (-1) is first created on the server,
 * which returns shop_id and id. Slots 0 to 4 are then visited in order, and each pending photo is
 * sent and marked done before the next. Once mUnUploadCount reaches zero, a status request closes
 * the record and uploadSuccess fires. Any request error, missing file or undecodable image ends
 * the chain with uploadFailed. setModel and setImageListener must be called before execute, since
 * the chain uses both.
 */
package cn.obbetor.market.promotion.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.obbetor.android.common.network.ApiJsonRequest;
import cn.obbetor.android.common.network.ApiRequest;
import cn.obbetor.android.common.network.EDJError;
import cn.obbetor.market.promotion.account.CustomerAccount;
import cn.obbetor.market.promotion.app.CustomerAppProxy;
import cn.obbetor.market.promotion.database.EDJDataBaseHelper;
import cn.obbetor.market.promotion.database.PromotionBaseModel;
import cn.obbetor.market.promotion.network.api.RequestFactory;
import cn.obbetor.market.promotion.utils.FileUtils;
import cn.obbetor.market.promotion.utils.Logger;
import cn.obbetor.market.promotion.utils.ViewUtils;

import org.json.JSONObject;

public class ImageUploader extends AsyncTask<Integer, Integer, String> {
    private PromotionBaseModel mModel;
    private UploadListener mUploadListener;
    /**
     * Read once when the uploader is built; its id goes into the create request.
     */
    private CustomerAccount account = CustomerAppProxy.getProxy().getAccountManager().getAccount();
    private boolean mIsCanceledByUser = false;
    /**
     * Photos still to send for mModel, as counted by EDJDataBaseHelper in setModel. Each photo
     * success lowers it by one, and at zero uploadPhotos sends the status request instead of
     * another photo.
     */
    private int mUnUploadCount;

    public void setModel(PromotionBaseModel aModel) {
        mModel = aModel;
        mUnUploadCount = EDJDataBaseHelper.getUploadImageUrlCount(mModel);
    }

    /**
     * True while photos remain. cancelModelUpload uses it to decide between reporting the cancel
     * at once and leaving it to the chain.
     */
    public boolean isUploading() {
        if (mUnUploadCount > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected String doInBackground(Integer... params) {
        // The rest of the chain runs in request callbacks, so the empty result says nothing about
        // success; outcomes reach mUploadListener.
        uploadPromotion();
        return "";
    }

    public void uploadPromotion() {
        // shopId -1 marks a record the server does not know yet, so it must be created before any
        // photo can name its shop.
        if (mModel.shopId == -1) {
            Log.e("failupload", "failupload" + "  lat:lng" + mModel.locationLat + ":" + mModel.locationLng);
            ApiJsonRequest request = RequestFactory.creatAddPromoteRequest(account.getId(), mModel.name, mModel.telephone, mModel.address, mModel.type, 1,
                    mModel.locationLng, mModel.locationLat, mModel.creatType, mModel.remark);
            request.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
                @Override
                public void onRequestSuccess(final JSONObject response) {

                    //上传第一张图片
                    try {
                        // If shop_id is missing, getInt throws, shopId stays -1 and nothing is
                        // saved; uploadPhotos(0) then reports a failure.
                        if (mModel.shopId == -1) {
                            mModel.shopId = response.getInt("shop_id");
                        }
                        // pid is the server id that uploadPhotos later sends with the status
                        // request.
                        mModel.pid = response.getInt("id");
                        if (mModel.shopId != -1) {
                            mModel.save();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A model cancelled while the create request was running sends no photos:
                    // uploadPhotos reports the cancel, which lets the next model start.
                    uploadPhotos(0);
                }

                @Override
                public void onRequestError(EDJError error) {
                    mUploadListener.uploadFailed(mModel, false);
                }
            });
            CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
        } else {
            uploadPhotos(0);
        }

    }

    private void uploadPhotos(int index) {
        // Index 5 comes after the last slot, where only the status update is left. An index past
        // it, a missing shop id or a cancel by the user goes to uploadFailed, reported as a user
        // cancel once cancelModelUpload has been called.
        if (mModel.shopId != -1 && index <= 5 && !mIsCanceledByUser) {

            // Worked trace with photos in slots 0 and 3 and a count of 2: slot 0 is sent and the
            // count drops to 1. Slots 1 and 2 are empty and skipped, then slot 3 is sent and the
            // count drops to 0. uploadPhotos(4) reaches this branch and sends the status request.
            if (mUnUploadCount <= 0) {
                ApiJsonRequest request = RequestFactory.creatModifyPromoteStatus(mModel.pid, 0);
                request.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
                    @Override
                    public void onRequestSuccess(JSONObject response) {
                        mUploadListener.uploadSuccess(mModel);
                    }

                    @Override
                    public void onRequestError(EDJError error) {
                        mUploadListener.uploadFailed(mModel, false);
                    }
                });
                CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);

            } else {
                // If the count is still above zero after slot 4, uploadImage(5) matches no slot
                // and moves to index 6, and the chain ends in uploadFailed.
                uploadImage(index, mModel);
            }


        } else {
            if (mIsCanceledByUser) {
                mUploadListener.uploadFailed(mModel, true);
            } else {
                mUploadListener.uploadFailed(mModel, false);
            }

        }
    }

    public void setImageListener(UploadListener uploadListener) {
        mUploadListener = uploadListener;
    }

    /**
     * Reads slot index from mModel, not from the model argument, and takes one of three paths. A
     * local file path is decoded and sent as image data, and a value containing "http" is sent as
     * URLs with its location and time. An empty or already sent slot moves straight to index + 1.
     */
    public void uploadImage(final int index, final PromotionBaseModel model) {

        String url = "";
        String urlLarge = "";
        Long time = 0L;
        String location = "";
        double latitude = 0;
        double longitude = 0;
        boolean status = false;
        switch (index) {
            case 0:
                url = mModel.storePhotoUrl;
                urlLarge = mModel.storePhotoUrlLarge;
                status = mModel.storePhotoStatus;
                time = mModel.storePhotoTime;
                latitude = mModel.storePhotoLat;
                longitude = mModel.storePhotoLong;
                location = mModel.storePhotoLocation;
                break;
            case 1:
                url = mModel.barPhotoUrl;
                urlLarge = mModel.barPhotoUrlLarge;
                status = mModel.barPhotoStatus;
                time = mModel.barPhotoTime;
                latitude = mModel.barPhotoLat;
                longitude = mModel.barPhotoLong;
                location = mModel.barPhotoLocation;
                break;
            case 2:
                url = mModel.tablePhotoUrl;
                urlLarge = mModel.tablePhotoUrlLarge;
                status = mModel.tablePhotoStatus;
                time = mModel.tablePhotoTime;
                latitude = mModel.tablePhotoLat;
                longitude = mModel.tablePhotoLong;
                location = mModel.tablePhotoLocation;
                break;
            case 3:
                url = mModel.ktPhotoUrl;
                urlLarge = mModel.ktPhotoUrlLarge;
                status = mModel.ktPhotoStatus;
                time = mModel.ktPhotoTime;
                latitude = mModel.ktPhotoLat;
                longitude = mModel.ktPhotoLong;
                location = mModel.ktPhotoLocation;
                break;
            case 4:
                url = mModel.otherPhotoUrl;
                urlLarge = mModel.otherPhotoUrlLarge;
                status = mModel.otherPhotoStatus;
                time = mModel.otherPhotoTime;
                latitude = mModel.otherPhotoLat;
                longitude = mModel.otherPhotoLong;
                location = mModel.otherPhotoLocation;
                break;
        }

        // status true means this slot was sent earlier, so a restarted chain skips it.
        if (!TextUtils.isEmpty(url) && !status && !url.contains("http")) {

            //创建请求
            Bitmap decodeFile = null;

            // A missing local file fails the whole model and asks the user, by toast, to retake
            // the photo.
            if (FileUtils.isFileExist(url)) {
                Logger.d("CRASH", "path decodeFile  = " + url);
                try {
                    // On OutOfMemoryError decodeFile stays null, and the model fails below.
                    decodeFile = BitmapFactory.decodeFile(url);
                } catch (OutOfMemoryError e) {
                    Logger.d("CRASH", "  OutOfMemoryError ");
                }
                if (decodeFile == null) {
                    mUploadListener.uploadFailed(mModel, false);
                    return;
                }
                // The full-size bitmap is sent with ".png" as its extension, along with the
                // photo's own time and coordinates.
                ApiJsonRequest request = RequestFactory.creatUploadPhotoRequest(mModel.shopId, index, ".png", decodeFile, time, longitude, latitude);
                request.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
                    @Override
                    public void onRequestSuccess(JSONObject response) {
                        Log.d("uploadPHoto", "success");
                        // The slot's flag is set and the model saved before the count drops and
                        // the chain moves on, so the stored model already marks this photo as
                        // sent.
                        switch (index) {
                            case 0:
                                mModel.storePhotoStatus = true;
                                break;
                            case 1:
                                mModel.barPhotoStatus = true;
                                break;
                            case 2:
                                mModel.tablePhotoStatus = true;
                                break;
                            case 3:
                                mModel.ktPhotoStatus = true;
                                break;
                            case 4:
                                mModel.otherPhotoStatus = true;
                                break;

                        }
                        mModel.save();
                        mUnUploadCount--;
                        uploadPhotos(index + 1);
                    }

                    @Override
                    public void onRequestError(EDJError error) {
                        Log.d("uploadPHoto", "fail");
                        mUploadListener.uploadFailed(mModel, false);
                    }
                });
                CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
            } else {
                mUploadListener.uploadFailed(mModel, false);
                ViewUtils.showOnlyMessageToast(CustomerAppProxy.getProxy().getContext(), mModel.name +
                        "图片资源丢失，请拍照后重传");
            }
        } else if (!TextUtils.isEmpty(url) && !status && url.contains("http")) {
            // URL photos send both sizes plus the stored location text instead of coordinates; no
            // bitmap is decoded.
            ApiJsonRequest request = RequestFactory.creatUploadUrlPhoto(mModel.shopId, index, urlLarge, url, location, time);
            request.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
                @Override
                public void onRequestSuccess(JSONObject response) {
                    Log.d("uploadPHoto", "success");
                    switch (index) {
                        case 0:
                            mModel.storePhotoStatus = true;
                            break;
                        case 1:
                            mModel.barPhotoStatus = true;
                            break;
                        case 2:
                            mModel.tablePhotoStatus = true;
                            break;
                        case 3:
                            mModel.ktPhotoStatus = true;
                            break;
                        case 4:
                            mModel.otherPhotoStatus = true;
                            break;

                    }
                    mModel.save();
                    mUnUploadCount--;
                    uploadPhotos(index + 1);
                }

                @Override
                public void onRequestError(EDJError error) {
                    Log.d("uploadPHoto", "fail");
                    mUploadListener.uploadFailed(mModel, false);
                }
            });
            CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
        } else {
            // Skipped slots do not change mUnUploadCount.
            uploadPhotos(index + 1);
        }
    }

    /**
     * With nothing left to send, the cancel is reported at once. Otherwise only the flag is set,
     * and the next uploadPhotos call reports it, so a photo request already in flight is not
     * stopped.
     */
    public void cancelModelUpload() {
        if (!isUploading()) {
            mUploadListener.uploadFailed(mModel, true);

        }
        Log.d("uploadcancel", "yes");
        mIsCanceledByUser = true;
    }

    /**
     * Receives the outcome for each model. isCanceledByUser is true only on the cancel paths in
     * uploadPhotos and cancelModelUpload.
     */
    public interface UploadListener {

        void uploadFailed(PromotionBaseModel model, boolean isCanceledByUser);

        void uploadSuccess(PromotionBaseModel model);

    }
}
