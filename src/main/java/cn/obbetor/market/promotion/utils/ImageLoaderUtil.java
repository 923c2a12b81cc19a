/*
 * Loads a remote image into an ImageView through Universal Image Loader, using the driver-head
 * display options from the app proxy.
 */
package cn.obbetor.market.promotion.utils;

import android.content.Context;
import android.widget.ImageView;

import cn.obbetor.market.promotion.app.CustomerAppProxy;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片加载
 */
public class ImageLoaderUtil {

    public static void displayImage(Context context, ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView,
                CustomerAppProxy.getProxy().getDriverHeadDisplayOptions());
    }
}
