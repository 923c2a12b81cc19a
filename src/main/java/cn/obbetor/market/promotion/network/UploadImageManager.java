package cn.obbetor.market.promotion.network;

import android.os.AsyncTask;
import android.os.Build;

import cn.obbetor.market.promotion.app.CustomerAppProxy;
import cn.obbetor.market.promotion.database.EDJDataBaseHelper;
import cn.obbetor.market.promotion.database.PromotionBaseModel;
import cn.obbetor.market.promotion.log.EDJLogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This is Manager Class for uploading pictures.This class will save Model bean
 * and manager upload status.You can add a listener to listen to when will update the status.
 * 
 */
public class UploadImageManager {

    private static UploadImageManager mUploadImageManager;
    private UploadManagerListener mManagerListener;

    private List<PromotionBaseModel> mModels;

    public static ImageUploader imageUploader;

    /**
     * Created lazily on first call, so the first caller pays for the database read done in the
     * constructor.
     */
    public static UploadImageManager getInstance() {
        if (mUploadImageManager == null)
            mUploadImageManager = new UploadImageManager();
        return mUploadImageManager;
    }

    public List<PromotionBaseModel> getModels() {
        return mModels;
    }

    public void setModels(List<PromotionBaseModel> models) {
        this.mModels = models;
    }

    /**
     * get model from local database.Only add the model that did not finish upload successful.
     */
    public UploadImageManager() {
        // Only models with status below SUCCESS_UPLOAD_STATUS (un-uploaded, waiting, uploading,
        // failed) are kept; finished and edit-status rows are skipped.
        List<PromotionBaseModel> allModels = EDJDataBaseHelper.getInstance().getAllUploadPromotions();
        List<PromotionBaseModel> uploadModels = new ArrayList<PromotionBaseModel>();

        for (PromotionBaseModel model : allModels) {
            if (model.status < UploadStatus.SUCCESS_UPLOAD_STATUS)
                uploadModels.add(model);
        }
        this.mModels = uploadModels;
    }

    private ImageUploader.UploadListener getUploaderListener() {
        ImageUploader.UploadListener listener = new ImageUploader.UploadListener() {
            /**
             * when the model upload successful.Must sava the model which status,and upload at
             * local.
             * 
             * @param model The uploaded model
             */
            @Override
            public void uploadSuccess(PromotionBaseModel model) {
                model.status = UploadStatus.SUCCESS_UPLOAD_STATUS;
                model.save();
                CustomerAppProxy.getProxy().getEventBus().post(model);
                if (mManagerListener != null)
                    mManagerListener.uploadSuccessed(model);
                // Save the promotion at local.
                EDJLogManager.savePromotionAtLocal(model.toString());
                // Remove the Model from database.
                EDJDataBaseHelper.deleteModel(model);

                // The index is read before the model is removed, so index + 1 is the model that
                // followed it. If the model is not in the list, indexOf gives -1 and the queue
                // restarts at 0.
                if (mModels.size() > 0) {
                    int index = mModels.indexOf(model);
                    startModelUpload(index + 1);
                    removeModel(model);
                }
            }

            /**
             * when the model failed upload,set status to fail and save in DB.
             * 
             * @param model Upload failed model.
             * @param isCancel If is cancelUpload
             */
            @Override
            public void uploadFailed(PromotionBaseModel model, boolean isCancel) {
                // A cancelled model goes back to un-uploaded and a failed one to failed. Either
                // way it stays in mModels and the queue moves on to the next position.
                if (isCancel) {
                    model.cancelUpload = true;
                    model.status = UploadStatus.UN_UPLOAD_STATUS;
                } else {
                    model.status = UploadStatus.FAIL_UPLOAD_STATUS;
                }
                model.watingType = UploadStatus.OPERATION_UPLOAD;
                model.save();
                EDJLogManager.savePromotionAtLocal(model.toString());
                CustomerAppProxy.getProxy().getEventBus().post(model);
                if (mManagerListener != null) {
                    mManagerListener.uploadFailed(model);
                }
                // The failed model is not removed, so the same index + 1 rule applies; -1 (not
                // found) restarts at the head. Its uploader has stopped, so the next may start.
                imageUploader = null;
                int index = mModels.indexOf(model);
                startModelUpload(index + 1);
            }

        };
        return listener;
    }

    /**
     * This method will execute to upload the model of accurate position at the list.On
     * start upload,the cancelUpload attribute will be set to false,notice to refresh UI.
     * 
     * @param index Need to update the model position at the list.
     */
    private void startModelUpload(final int index) {
        // An index past the end does nothing, which is how the chain of uploads stops after the
        // last model.
        if (index < 0 || index >= mModels.size())
            return;
        // Only one upload runs at a time; while the current uploader is still running, this call
        // is ignored.
        if (imageUploader == null || !imageUploader.isUploading()) {
            // get model
            final PromotionBaseModel model = mModels.get(index);
            model.cancelUpload = false;
            model.status = UploadStatus.DOING_UPLOAD_STATUS;
            model.watingType = UploadStatus.OPERATION_CANCEL;
            model.save();
            // Posted through the app handler so subscribers receive the model on that handler's
            // thread, not the caller's.
            CustomerAppProxy.getProxy().getHandler().post(new Runnable() {
                public void run() {
                    CustomerAppProxy.getProxy().getEventBus().post(model);
                }
            });
            // start upload
            imageUploader = new ImageUploader();
            ImageUploader.UploadListener listener = getUploaderListener();
            imageUploader.setImageListener(listener);
            imageUploader.setModel(model);
            // From API 11 plain execute() runs tasks one by one on a shared serial executor, so
            // the thread pool is chosen explicitly there.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                imageUploader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                imageUploader.execute();
            }
        }
    }

    /**
     * Marks every model in the list as waiting, keeping the one that is uploading for now, and
     * starts uploading from the first model if none is uploading.
     */
    public void uploadModels() {
        boolean isUploading = false;
        // Every model is marked waiting and saved. A model already uploading keeps its status and
        // prevents a second start.
        for (PromotionBaseModel item : mModels) {
            item.watingType = UploadStatus.OPERATION_CANCEL;
            if (item.status == UploadStatus.DOING_UPLOAD_STATUS) {
                isUploading = true;
            } else {
                item.status = UploadStatus.WAIT_UPLOAD_STATUS;
            }
            item.save();
            CustomerAppProxy.getProxy().getEventBus().post(item);
        }
        if (!isUploading && mModels.size() > 0)
            startModelUpload(0);
    }

    /**
     * Start upload a model after create a model and save the model into database.Make sure that
     * above operation has been save this model into database already.
     * 
     * @param model (The model just need to upload)
     */
    public void uploadModel(PromotionBaseModel model) {
        /**
         * Make sure that above operation has been save this model into database already.This model
         * must be the model that just save successful.
         */
        addModel(model);
        // Check whether it is uploading for now.
        boolean isUploading = false;
        // If nothing is uploading, the model just added, which now sits at the end of the list, is
        // started.
        for (PromotionBaseModel item : mModels) {
            if (item.status == UploadStatus.DOING_UPLOAD_STATUS) {
                isUploading = true;
                break;
            }
        }
        if (!isUploading) {
            // If this model not upload for now and can add it to list. Get the index of this model
            // from list.
            int index = mModels.indexOf(model);
            // upload it
            startModelUpload(index);
        }
    }

    /**
     * If a model with the same shopId or index is already in the list, remove it from
     * UploadImageManager first.Avoid duplication in UploadImageManager.
     * 
     * @param model (The model just need to upload)
     */
    public void addModel(PromotionBaseModel model) {
        for (PromotionBaseModel item : mModels) {
            // A model counts as a duplicate when it has the same positive shopId or the same
            // index; a shopId of 0 or less never matches by shop. Only the first match is removed,
            // and the loop must stop right after, since removing during a for-each and then
            // continuing throws ConcurrentModificationException.
            if ((item.shopId > 0 && item.shopId == model.shopId) || model.index.equals(item.index)) {
                removeModel(item);
                break;
            }
        }
        mModels.add(model);
        CustomerAppProxy.getProxy().getHandler().post(new Runnable() {
            public void run() {
                CustomerAppProxy.getProxy().getEventBus().post(model);
            }
        });
    }

    /**
     * Whether the model is uploading,we all can to remove it from list.
     * 
     * @param model Need to be remove model.
     */
    private void removeModel(PromotionBaseModel model) {
        if (model != null) {
            mModels.remove(model);
        }
    }

    /**
     * Cancel specific model upload.Stops the running upload if this model is uploading and
     * resets the model to the un-uploaded status.
     * 
     * @param model Need to be cancel model.
     */
    public void cancelModelUpload(PromotionBaseModel model) {
        // Only the model currently in progress stops the running uploader. A model left uploading
        // by an earlier run has no uploader in this one.
        if (model.status == UploadStatus.DOING_UPLOAD_STATUS && imageUploader != null) {
            imageUploader.cancelModelUpload();
        }
        model.watingType = UploadStatus.OPERATION_UPLOAD;
        model.status = UploadStatus.UN_UPLOAD_STATUS;
        model.cancelUpload = true;
        model.save();
    }

    public void setManagerListener(UploadManagerListener uploadManagerListener) {
        this.mManagerListener = uploadManagerListener;
    }

    /**
     * Called after the event-bus post, with the model that finished or failed.
     */
    public interface UploadManagerListener {
        void uploadSuccessed(PromotionBaseModel model);

        void uploadFailed(PromotionBaseModel model);
    }
}
