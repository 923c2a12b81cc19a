package cn.obbetor.market.promotion.utils;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image loading listener whose callbacks do nothing unless overridden.
 */
public class ImageLoaderUtilListener extends SimpleImageLoadingListener {
}
