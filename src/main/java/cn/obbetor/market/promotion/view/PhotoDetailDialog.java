/*
 * Dialog showing one photo with its time and title, plus retake and delete buttons that report
 * back through PhotoDetailListener. The constructor shows the dialog at once, sets its content and
 * wires the buttons. It then calls updatePhoto, which loads the image asynchronously behind a
 * waiting dialog. Delete asks for confirmation in a SelectDialog first. Retake closes the dialog
 * and notifies the listener. The listener is attached through setListener after construction.
 */
package cn.obbetor.market.promotion.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.app.AppInfo;
import cn.obbetor.market.promotion.app.CustomerAppProxy;
import cn.obbetor.market.promotion.utils.ImageLoaderUtilListener;
import cn.obbetor.market.promotion.utils.Logger;
import cn.obbetor.market.promotion.utils.ProgressDialogUtil;
import cn.obbetor.market.promotion.utils.TimeUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;

/**
 * 照片细节页dialogue
 *
 */
public class PhotoDetailDialog implements View.OnClickListener {
    public Dialog ad;
    private String photoUrl;
    private long photoTime;
    private String photoTitle;
    private String PhotoAddress;
    private ImageView photo_imageview;
    private Button btn_retakephoto;
    private Button btn_deletephoto;
    private TextView tv_photo_time;
    private TextView tv_photo_title;
    private LinearLayout layout_photo_action;
    private int photoDetailFrom;
    /**
     * Created on first use by showWaiting and reused afterwards.
     */
    protected ProgressDialogUtil mWaitingDialog;
    final Context context;
    public PhotoDetailListener listener;
    private String fileName;
    private File file;
    public void setListener(PhotoDetailListener listener) {
        this.listener = listener;
    }
    //photoDetailFrom=2时不显示操作按钮
    public PhotoDetailDialog(Context context, String photoUrl,long photoTime ,String PhotoAddress ,String photoTitle,int photoDetailFrom) {
        this.photoUrl = photoUrl;
        this.photoTime = photoTime;
        this.PhotoAddress = PhotoAddress;
        this.photoTitle = photoTitle;
        this.photoDetailFrom= photoDetailFrom;
        this.context = context;
        ad = new Dialog(context, R.style.select_photo_dialog);
        ad.show();
        // The back key can cancel the dialog, but setCancelNotClicked stops a touch outside it
        // from doing so.
        ad.setCancelable(true);
        Window window = ad.getWindow();
        window.setContentView(R.layout.activity_photo_detail);
        setCancelNotClicked();
        photo_imageview =(ImageView ) window.findViewById(R.id.photo_imageview);
        btn_retakephoto =(Button) window.findViewById(R.id.btn_retakephoto);
        btn_deletephoto =(Button) window.findViewById(R.id.btn_deletephoto);
        tv_photo_time =(TextView) window.findViewById(R.id.photo_detail_time);
        tv_photo_title =(TextView) window.findViewById(R.id.tv_photo_title);

        btn_retakephoto.setOnClickListener(this);
        btn_deletephoto.setOnClickListener(this);
        layout_photo_action = (LinearLayout) window.findViewById(R.id.layout_photo_action);
        // Runs only after the views are looked up, because it writes to photo_imageview,
        // tv_photo_time and tv_photo_title.
        updatePhoto();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_retakephoto:
                // Without a listener, the retake button does nothing and the dialog stays open.
                if(listener!=null){
                    ad.dismiss();
                    listener.retakePhoto();
                }
                break;
            case R.id.btn_deletephoto:
                SelectDialog dialog = new SelectDialog(context);
                dialog.showHintMessage("确定删除当前照片么？");
                dialog.setNegativeButton(context.getResources().getString(R.string.common_cancle), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });

                // The confirm action notifies the listener, if there is one, and then closes both
                // the confirmation and the photo dialog.
                dialog.setPositiveButton(context.getResources().getString(R.string.commom_affirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){
                            listener.deletePhoto();
                        }
                        dialog.dismiss();
                        ad.dismiss();
                    }
                });

                break;
        }
    }
    /**
     * A null URL leaves the dialog empty and shows no waiting indicator.
     */
    private void updatePhoto() {
        if (photoUrl!= null) {
            if(photoDetailFrom==2){
                layout_photo_action.setVisibility(View.GONE);
            }
            if (!photoUrl.contains("http")){
                photoUrl = "file://"+photoUrl;
            }

            showWaiting("加载中");
            ImageLoader.getInstance().loadImage(photoUrl, CustomerAppProxy.getProxy().getDriverHeadDisplayOptions(), new ImageLoaderUtilListener(){

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                    Logger.d("BITMAPCRASH", "onLoadingStarted"+photoUrl);
                    super.onLoadingStarted(imageUri, view);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Logger.d("BITMAPCRASH", "onLoadingFailed"+failReason.toString());
                    AppInfo.showToast(context, "读取照片失败，请重试");
                    dissMissWaiting();
                    super.onLoadingFailed(imageUri, view, failReason);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    // Only a non-null bitmap hides the waiting indicator. On failure, the
                    // indicator is hidden after a toast.
                    if (loadedImage!=null) {

                        photo_imageview.setImageBitmap(loadedImage);
                        dissMissWaiting();
                    }
                }
            });

            // A time of 0 means there is none, and the label keeps its layout text.
            if (photoTime!=0) {
                tv_photo_time.setText(""+TimeUtil.parserTimeYMDHM3(photoTime));
            }

            tv_photo_title.setText(photoTitle);
        }

    }
    public void dismiss() {
        if (ad != null && ad.isShowing()) {
            ad.dismiss();
        }
    }
    public void setCancelNotClicked() {
        ad.setCanceledOnTouchOutside(false);
    }
    private void showWaiting(String message) {
        if (mWaitingDialog == null) {
            mWaitingDialog = new ProgressDialogUtil(context);
        }
        mWaitingDialog.show(message);
    }
    /**
     * Hides the indicator but keeps the instance for the next showWaiting call.
     */
    private void dissMissWaiting() {
        if (mWaitingDialog != null) {
            mWaitingDialog.hide();
        }
    }

    /**
     * Callbacks for the two button actions. deletePhoto is called only after the user confirms.
     */
    public interface PhotoDetailListener {
        void retakePhoto();
        void deletePhoto();
    }
}
