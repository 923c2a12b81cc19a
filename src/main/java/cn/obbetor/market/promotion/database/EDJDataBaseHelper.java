/*
 * Reads and changes locally stored promotion records (PromotionBaseModel) through ActiveAndroid
 * query builders, behind a single lazily created instance. The list for the current account is
 * filtered by the logged-in mobile number, and getSuitUploadModels splits that list by
 * PromotionBaseModel.isSuitUpload. The waiting-upload methods select, update and delete rows by
 * Status and PromotionIndex. Static helpers delete a record together with its five photo files and
 * count the photos still to upload.
 */
package cn.obbetor.market.promotion.database;

import android.text.TextUtils;
import android.util.Log;

import cn.obbetor.market.promotion.account.CustomerAccount;
import cn.obbetor.market.promotion.app.CustomerAppProxy;
import cn.obbetor.market.promotion.network.UploadStatus;
import cn.obbetor.market.promotion.utils.FileUtils;
import cn.obbetor.market.promotion.utils.Logger;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.util.ArrayList;
import java.util.List;

/**
 * 促销记录数据库操作
 */
public class EDJDataBaseHelper {
    private static EDJDataBaseHelper dataBaseHelper = null;
    /**
     * Created on the first call; every later call returns that same object.
     */
    public static EDJDataBaseHelper getInstance(){
        if(dataBaseHelper == null){
            dataBaseHelper = new EDJDataBaseHelper();
        }
        return dataBaseHelper;
    }

    // -------------------------------------- 促销记录 start


    /**
     * 获取所有上传promotions（离线数据）
     *
     * @return
     */
    public List<PromotionBaseModel> getAllUploadPromotions() {
        CustomerAccount account = CustomerAppProxy.getProxy()
                .getAccountManager().getAccount();
        List<PromotionBaseModel> promotions = new ArrayList<PromotionBaseModel>();
        String telephone = "";
        if (account != null) {
            telephone = account.getMobile();
            // Rows are matched on the OwnerTel column against the account's mobile number.
            promotions = new Select().from(PromotionBaseModel.class).where("OwnerTel = ?", telephone).execute();
            Log.d("testerMobile", telephone);
        } else {
            // With no logged-in account, every stored promotion is returned.
            promotions = new Select().from(PromotionBaseModel.class).execute();
        }

        Logger.d("DATABASE", "getAllUploadPromotions count:" + promotions.size());
        return promotions;
    }

    /**
     * 获取待上传promotions
     *
     * @return
     */
    public List<PromotionBaseModel> getAllWaitingUploadPromotions() {
        // Unlike getAllUploadPromotions, this is not filtered by owner. It returns rows with
        // status below SUCCESS_UPLOAD_STATUS, newest CreateTime first.
        List<PromotionBaseModel> promotions = new Select().from(PromotionBaseModel.class).where("Status < ?", UploadStatus.SUCCESS_UPLOAD_STATUS).orderBy("CreateTime DESC").execute();
        Logger.d("DATABASE", "getWaitingUploadPromotions count:" + promotions.size());
        return promotions;
    }

    /**
     * 根据promotionIndex获取待上传promotion
     *
     * @param promotionIndex
     * @return
     */
    public PromotionBaseModel getWaitingUploadPromotion(String promotionIndex) {
        // If several rows share the index, RANDOM() ordering makes the returned one arbitrary;
        // when none match, the result is null.
        return new Select().from(PromotionBaseModel.class).where("PromotionIndex = ?", promotionIndex).orderBy("RANDOM()").executeSingle();
    }

    public boolean updateWaitingUploadPromotionState(String promotionIndex, int state) {
        // Updates every row with that index and returns true whether or not any row matched.
        update().set("Status = ?", state)
                .where("PromotionIndex = ?",
                        promotionIndex)
                .execute();
        return true;
    }

    public boolean deleteWaitingUploadPromotion(String promotionIndex) {
        // Removes only the rows; unlike deleteModel, it leaves their photo files on disk.
        new Delete().from(PromotionBaseModel.class).where("PromotionIndex = ?", promotionIndex).execute();
        return true;
    }

    private Update update() {
        return new Update(PromotionBaseModel.class);
    }

    //获取当前可页面显示的list
    public List<PromotionBaseModel> getSuitUploadModels(boolean isUploading) {
        // true keeps models that pass isSuitUpload and false keeps the rest; for rows A (suitable)
        // and B (not), true gives [A] and false gives [B].
        List<PromotionBaseModel> promotionBaseModels = getAllUploadPromotions();
        List<PromotionBaseModel> finalModels = new ArrayList<PromotionBaseModel>();
        for (PromotionBaseModel model : promotionBaseModels) {
            if (PromotionBaseModel.isSuitUpload(model) && isUploading) {
                finalModels.add(model);
            } else if (!PromotionBaseModel.isSuitUpload(model) && !isUploading) {
                finalModels.add(model);
            }

        }
        return finalModels;
    }

    /**
     * Deletes the five photo files before the row itself; a null model does nothing.
     */
    public static void deleteModel(PromotionBaseModel model) {
        if (model != null) {
            FileUtils.deleteFile(model.ktPhotoUrl);
            FileUtils.deleteFile(model.tablePhotoUrl);
            FileUtils.deleteFile(model.storePhotoUrl);
            FileUtils.deleteFile(model.otherPhotoUrl);
            FileUtils.deleteFile(model.barPhotoUrl);
            model.delete();
        }


    }

    /**
     * Counts photos whose path is non-empty and whose status flag is false, giving 0 to 5. For
     * example, if only bar and table have paths and bar's status is true, the count is 1. The
     * model must not be null.
     */
    public static int getUploadImageUrlCount(PromotionBaseModel model){
        int count = 0;
        if (!TextUtils.isEmpty(model.barPhotoUrl) && !model.barPhotoStatus){
            Log.d("bar",model.barPhotoUrl+String.valueOf(model.barPhotoStatus));
            count++;
        }


        if (!TextUtils.isEmpty(model.tablePhotoUrl) && !model.tablePhotoStatus){
            count++;
            Log.d("table",model.tablePhotoUrl+String.valueOf(model.tablePhotoStatus));

        }
        if (!TextUtils.isEmpty(model.ktPhotoUrl)&&!model.ktPhotoStatus){
            count++;
            Log.d("kt",model.ktPhotoUrl+String.valueOf(model.ktPhotoStatus));

        }
        if (!TextUtils.isEmpty(model.otherPhotoUrl) && !model.otherPhotoStatus){
            count++;
            Log.d("other",model.otherPhotoUrl+String.valueOf(model.otherPhotoStatus));
        }
        if (!TextUtils.isEmpty(model.storePhotoUrl) && !model.storePhotoStatus){
            count++;
            Log.d("store",model.storePhotoUrl+String.valueOf(model.storePhotoStatus));
        }
        Log.d("count",""+count);
        return count;

    }

}
