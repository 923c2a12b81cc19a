package cn.obbetor.market.promotion.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.market.base.app.Application;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.core.AppGlobals;
import cn.obbetor.market.promotion.model.photo.PhotoData;
import cn.obbetor.market.promotion.model.photo.PhotoMeta;
import cn.obbetor.market.promotion.util.DateUtil;
import cn.obbetor.market.promotion.util.FileUtil;
import cn.obbetor.market.promotion.util.FileUtils;
import cn.obbetor.market.promotion.util.LogUtil;
import cn.obbetor.market.promotion.util.Md5Util;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 照片信息的组件
 */
@ViewMapping(R.layout.view_photo_item)
public class EDJPhotoView extends LinearLayout {

    public static String TAG = "EDJPhotoView";
    @ViewMapping(R.id.layout_nophoto_tips)
    public LinearLayout noPhotoTips;

    @ViewMapping(R.id.promotion_photo)
    public ImageView photoView;

    @ViewMapping(R.id.promotion_photo_title)
    public TextView titleText;

    @ViewMapping(R.id.promotion_photo_address)
    public TextView addressText;

    @ViewMapping(R.id.promotion_photo_time)
    public TextView timeText;

    private Context context;
    /**
     * Created once per view; setPhotoData copies into it instead of replacing it, so earlier
     * references keep pointing at the object this view updates.
     */
    public PhotoData photoData;

    public EDJPhotoView(Context context) {
        this(context, null);
    }

    public EDJPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        photoData = new PhotoData();
        initView();
        applyAttributes(context, attrs);
    }

    /**
     * 初始化属性
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        // Runs for every construction, so each view starts with the placeholder shown and the
        // photo hidden.
        showEmptyState();
        // Built in code, the view has no attributes and so no title.
        if (attrs == null) {
            return;
        }

        // 首先尝试取字符串资源属性
        int titleRes = attrs.getAttributeResourceValue(null, "title", 0);
        String title;
        if (titleRes != 0) {
            title = context.getString(titleRes);
        } else {
            title = attrs.getAttributeValue(null, "title");
        }

        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // 加载布局
        View viewlLayout = ViewMapUtil.map(this, LayoutInflater.from(context),null);
        addView(viewlLayout);
    }

    /**
     * 展示空状态
     */
    private void showEmptyState() {
        timeText.setText("未添加");
        addressText.setText("");
        // 展示缺省文字框，关闭大图
        noPhotoTips.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.GONE);

        FileUtils.releaseImage(photoView);
    }

    public void setPhotoPath(String photoPath) {
        // An IOException from the file steps is only printed; views and photoData stay as far as
        // handlePhotoPath got.
        try {
            handlePhotoPath(photoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 传进的Path可能是URL，也可能是本地路径
     * @param photoPath
     * @throws IOException
     */
    private void handlePhotoPath(String photoPath) throws IOException {
        LogUtil.debug("setPhotoInfo", "Take Photo Path" + photoPath);
        if (TextUtils.isEmpty(photoPath)) {  //路径为空
            photoData.clear();
            showEmptyState();
        } else if (photoPath.startsWith("http://")) {  //设置URL路径
            // Old data is cleared first, so no local metadata from a previous photo stays with the
            // URL.
            photoData.clear();
            photoData.setPhotoUrl(photoPath);
            loadPhoto(photoPath);
        } else {   //设置本地路径
            // Metadata is read from the original file, with the last known location passed along.
            PhotoMeta photoMeta = FileUtils.readPhotoMeta(photoPath, AppGlobals.locationManager.getLastLocation());
            String takeLocationStatus;
            // The status text depends only on whether the photo's coordinates pass
            // isValidLocation.
            if (AppGlobals.locationManager.isValidLocation(photoMeta.getLatitude(), photoMeta.getLongitude())) {
                takeLocationStatus = Application.getGlobalContext().getString(R.string.get_photo_address_success);
            } else {
                takeLocationStatus = Application.getGlobalContext().getString(R.string.get_photo_address_fail);
            }
            // The name comes from the current time in milliseconds, so the compressed copy is
            // written to a different path from the original.
            String compressedPhotoName = System.currentTimeMillis() + ".jpg";
            String compressedPhotoPath = FileUtil.createFile(FileUtil.getImageDir(), compressedPhotoName).getAbsolutePath();

            //压缩图片
            if (!FileUtils.compressImage(photoPath, compressedPhotoPath)) {
                photoData.setPhotoUrl(null);
                photoData.setLocalPath(null);
                showEmptyState();
                return;
            }

            //获取原始照片的MD5值
            String photoMd5 = Md5Util.fileMd5(new File(photoPath));
            if (TextUtils.isEmpty(photoMd5)) {
                Log.e("photo", " md5 is null : " + photoData.getLocalPath());
            }

            //展示照片，关闭缺省文字框
            photoView.setVisibility(View.VISIBLE);
            noPhotoTips.setVisibility(View.GONE);

            loadPhoto(compressedPhotoPath);  //加载压缩图片

            //从照片中读取拍摄时间和位置信息
            if (TextUtils.isEmpty( photoMeta.getTimeText())) {
                timeText.setText("没有时间信息");
            } else {
                setPhotoTimeText(photoMeta.getTimeText());
            }

            // The address slot shows the status text, coloured by hasValidLocation from the
            // metadata.
            setPhotoAddress(takeLocationStatus, photoMeta.hasValidLocation());

            LogUtil.debug("BITMAPCRASH", "After compressedUrl" + compressedPhotoPath);
            // photoData is updated only after the views are set, and both the URL and the local
            // path point at the compressed copy.
            photoData.setPhotoUrl(compressedPhotoPath);
            photoData.setLocalPath(compressedPhotoPath);
            photoData.setLatitude(photoMeta.getLatitude());
            photoData.setLongitude(photoMeta.getLongitude());
            photoData.setLocationStatus(photoMeta.getLocationStatus());
            photoData.setMd5(photoMd5);
        }
    }

    /**
     * 根据存储对象，刷新界面显示
     */
    public void refreshPhoto() {
        // An empty stored URL means no photo, whatever the other fields hold.
        if (TextUtils.isEmpty(photoData.getPhotoUrl())) {

            showEmptyState();
        } else {
            // 展示缩略图片，关闭缺省文字框
            photoView.setVisibility(View.VISIBLE);
            noPhotoTips.setVisibility(View.GONE);

            // 加载照片
            loadPhoto(photoData.getPhotoUrl());
            setPhotoTime(photoData.getTakeTime());
            setPhotoAddress(photoData.getAddress(), PhotoMeta.isLocationValid(photoData.getLocationStatus()));
        }
    }




    /**
     * 加载照片
     * @param imgUrl   为空时不加载
     */
    public void loadPhoto(String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            RequestCreator requestCreator;
            if (imgUrl.contains("http://")) {
                requestCreator = Picasso.with(context).load(imgUrl);  // 远程路径
            }
            else {
                int degree = FileUtils.getRotationDegree(imgUrl);  //获取照片角度
                requestCreator = Picasso.with(context).load(new File(imgUrl)).rotate(degree);   // 本地路径
            }
            // fit() makes Picasso wait until photoView has a size and then scales into it. RGB_565
            // uses 2 bytes per pixel instead of the 4 of ARGB_8888. The two memory policies skip
            // both reading from and writing to Picasso's memory cache, so each call decodes again.
            requestCreator.fit().centerInside()
                    .config(Bitmap.Config.RGB_565)
                    .memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE)
                    .into(photoView);
        }
    }

    /**
     * 设置照片拍摄时间值
     */
    public void setPhotoTime(long time) {
        // Zero or negative times are ignored, leaving the text and the stored time unchanged.
        if (time > 0) {
            timeText.setText(DateUtil.formatTime(time));
            photoData.setTakeTime(time);
        }
    }

    /**
     * 设置照片拍摄时间文本
     */
    public void setPhotoTimeText(String time) {
        // The default pattern fits times with colons in the date, such as 2015:11:11 22:11:05;
        // time must not be null.
        SimpleDateFormat sampleFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

        if(time.contains("-") && time.contains(":")){    //  2014-11-11  22:11
            // The length decides about seconds: "2014-11-11 22:11" has 16 characters and uses
            // HH:mm, while "2014-11-11 22:11:05" has 19 and uses HH:mm:ss.
            if(time.length()>16) {
                sampleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            }else{
                sampleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            }
        }else if(time.contains(".") && time.contains(":")){  // 2015.11.11  22:11
            if(time.length()>16) {
                sampleFormat =  new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
            }else{
                sampleFormat =  new SimpleDateFormat("yyyy.MM.dd HH:mm");
            }
        }

        Date date = null;
        try {
            date = sampleFormat.parse(time);
            photoData.setTakeTime(DateUtil.toMillis(date));  //存储值
            String showTime = DateUtil.formatTime(DateUtil.toMillis(date));
            timeText.setText(showTime);   //显示文本


        } catch (ParseException e) {
            // On a parse error nothing is shown or stored, and the previous time text stays.
            e.printStackTrace();
        }
    }

    /**
     * 设置照片位置信息
     */
    public void setPhotoAddress(String address, boolean areaLocationStatus) {
        // An empty address is ignored, so the previous text and colour stay.
        if (!TextUtils.isEmpty(address)) {
            if (areaLocationStatus) {
                addressText.setTextColor(getResources().getColor(R.color.c999));
            } else {
                addressText.setTextColor(getResources().getColor(R.color.red));
            }
            addressText.setText(address);
            photoData.setAddress(address);

        }
    }


    /**
     * 设置整个存储对象
     */
    public void setPhotoData(PhotoData photoData) {
        // Only copies values in; call refreshPhoto to show them.
        this.photoData.copyFrom(photoData);
    }

}
