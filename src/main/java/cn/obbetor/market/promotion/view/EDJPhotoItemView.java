/*
 * Compound view for one photo slot, showing an image, a "no photo" tip panel, a title, an address
 * and a time label. It keeps dataItem in step with what is shown. setPhotoInfo handles a newly
 * taken local file: it reads EXIF, logs a location event, then compresses, rotates and rewrites
 * the image, and stores its path and coordinates. ShowDatePhoto and updatePhoto display an
 * existing path: a value containing "http" goes through ImageLoaderUtil, and anything else is
 * decoded from disk. An empty path shows the tips panel and the "未添加" time text. The updatePhoto*
 * methods write both the label and dataItem.
 */
package cn.obbetor.market.promotion.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.bean.EDJPhotoExifItem;
import cn.obbetor.market.promotion.bean.EDJPhotoItem;
import cn.obbetor.market.promotion.utils.AppUtils;
import cn.obbetor.market.promotion.utils.ImageLoaderUtil;
import cn.obbetor.market.promotion.utils.ImageUtils;
import cn.obbetor.market.promotion.utils.Logger;
import cn.obbetor.market.promotion.utils.TimeUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class EDJPhotoItemView extends LinearLayout {
	
	private Context mContext;
	public static String TAG="xuefengEDJPhotoItemView";

	public EDJPhotoItemView(Context context) {
		this(context, null);
		this.mContext=context;
	}
	
    
    /**
     * dataItem is created before any setter can run, because every update method writes into it.
     */
    public EDJPhotoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
		dataItem = new EDJPhotoItem();
		
		LayoutInflater.from(context).inflate(R.layout.view_photo_item, this, true); 
		photoImageView =(ImageView) findViewById(R.id.promotion_photo);
		layout_photo_tips = (LinearLayout) findViewById(R.id.layout_nophoto_tips);
		textView_photo_title=(TextView) findViewById(R.id.promotion_photo_title);
		textView_photo_address=(TextView) findViewById(R.id.promotion_photo_address);
		textView_photo_time=(TextView) findViewById(R.id.promotion_photo_time);
		initWithAttributes(context, attrs);

	}
    
    public TextView textView_photo_title;
    public TextView textView_photo_address;
    public TextView textView_photo_time;
    public LinearLayout layout_photo_tips;
    public ImageView photoImageView;
    public EDJPhotoItem dataItem;
    
    /**
     * Always resets the time label to "未添加". The title comes from a string resource if one is
     * given, otherwise from the literal attribute, and is left as in the layout when neither is
     * present.
     */
    private void initWithAttributes(Context context, AttributeSet attrs) {
    	String titleText;
    	// Built in code, the view has no attributes and so no title.
    	int titleTextResource = attrs == null ? 0 : attrs.getAttributeResourceValue(null, "title", 0);
    	
    	textView_photo_time.setText("未添加");
    	if (titleTextResource != 0) {
    		titleText = context.getString(titleTextResource);
    	} else {
    		titleText = attrs == null ? null : attrs.getAttributeValue(null, "title");
    	}
		
		if (!TextUtils.isEmpty(titleText)) {

			this.textView_photo_title.setText(titleText);
		}
    }
    
    /**
     * For an empty path, the photo fields of dataItem are cleared: URLs null, time 0, address
     * null. For a file path, the steps run in this order: EXIF, then the compressed and rotated
     * bitmap, then the rewritten file.
     */
    public void setPhotoInfo(String photoPath){
    	Logger.d("BITMAPCRASH", "Take Photo Path"+photoPath);
    	if (TextUtils.isEmpty(photoPath)) {
    		
    		dataItem.setPhotoUrl(null);
    		
    		dataItem.setPhotoUrl_large(null);

			dataItem.setPhotoTime(0);
			textView_photo_time.setText("未添加");
			dataItem.setPhotoAddress(null);
			layout_photo_tips.setVisibility(VISIBLE);
			photoImageView.setVisibility(GONE);
						
		} else {
			try {
				EDJPhotoExifItem exifItem = ImageUtils.readEXIF(photoPath);
				HashMap<String, String> event = new HashMap<String, String>();
				event.put("Longitude", ""+exifItem.getLongitude());
				event.put("Latitude", ""+exifItem.getLatitude());
				
				if (!event.isEmpty()) {
					// Coordinates of exactly (0, 0) are counted as a failed position lookup.
					if (exifItem.getLongitude()==0&&exifItem.getLatitude()==0) {
						AppUtils.onEvent("photo_getposition_fail",event);
					} else {
						AppUtils.onEvent("photo_getposition_success",event);
					}
				}
				
				// The time label is cleared before parsing, so if the EXIF time does not parse it
				// stays blank.
				textView_photo_time.setText("");
				
				Bitmap bitmap = ImageUtils.getCompressedImage(photoPath);
				int degree = ImageUtils.getBitmapDegree(photoPath);
				
				// Rotating by the EXIF degree makes the displayed and saved bitmap upright. The
				// rotated bitmap, not the original, is written to the file.
				bitmap = ImageUtils.rotaingImageView(degree, bitmap);
				photoImageView.setVisibility(VISIBLE);
				layout_photo_tips.setVisibility(GONE);
				photoImageView.setImageBitmap(bitmap);
				String compressedUrl =ImageUtils.bitMapWriteToFile(bitmap);
				Logger.d("BITMAPCRASH", "After compressedUrl"+compressedUrl);
				// The path of the compressed file is stored as both the normal and the large URL.
				dataItem.setPhotoUrl(compressedUrl);
				dataItem.setPhotoUrl_large(compressedUrl);
				dataItem.setLat(exifItem.getLatitude());
				dataItem.setLng(exifItem.getLongitude());
				
				if (exifItem.getTime()!=null) {
					updatePhotoTime(exifItem.getTime());
				} else {
					
					// This text has neither '-' nor '.', so the default pattern fails to parse it.
					// The ParseException is caught, which leaves the label blank and the photo
					// time unchanged.
					updatePhotoTime("没有时间信息");
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}

			
		}

		
    }
    
	/**
	 * A path containing "http" anywhere is treated as remote and loaded through ImageLoaderUtil.
	 * Any other path is decoded at full size with no compression or rotation, and is not stored in
	 * dataItem.
	 */
	public void ShowDatePhoto(String photoPhth,String photoTime){
        if (TextUtils.isEmpty(photoPhth)) {
            layout_photo_tips.setVisibility(VISIBLE);
            textView_photo_time.setText("未添加");
            photoImageView.setVisibility(GONE);

        } else {
            textView_photo_time.setText("");
            if(photoPhth.contains("http")){
                layout_photo_tips.setVisibility(GONE);
                photoImageView.setVisibility(VISIBLE);
                textView_photo_time.setVisibility(VISIBLE);
                dataItem.setPhotoUrl(photoPhth);
                ImageLoaderUtil.displayImage(mContext, photoImageView, photoPhth);
                dataItem.setPhotoUrl(photoPhth);

            } else {
                layout_photo_tips.setVisibility(GONE);
                photoImageView.setVisibility(VISIBLE);
                textView_photo_time.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(photoTime)){
                    // photoTime must be numeric epoch time. Non-numeric text throws
                    // NumberFormatException out of this method.
                    long photoTimelong = Long.valueOf(photoTime);
                    updatePhotoTime(photoTimelong);
                }
                Bitmap bitmap = BitmapFactory.decodeFile(photoPhth);
                photoImageView.setImageBitmap(bitmap);
            }


        }


    }
    
	/**
	 * The remote branch is the same as in ShowDatePhoto. A local file gets its time from the image
	 * and goes through the same compress, rotate and rewrite steps as setPhotoInfo, but location
	 * and EXIF events are skipped.
	 */
	public void updatePhoto(String photoPhth){
        if (TextUtils.isEmpty(photoPhth)) {
            layout_photo_tips.setVisibility(VISIBLE);
            textView_photo_time.setText("未添加");
            photoImageView.setVisibility(GONE);

        } else {
            textView_photo_time.setText("");
            if(photoPhth.contains("http")){
                layout_photo_tips.setVisibility(GONE);
                photoImageView.setVisibility(VISIBLE);
                textView_photo_time.setVisibility(VISIBLE);
                dataItem.setPhotoUrl(photoPhth);
                ImageLoaderUtil.displayImage(mContext, photoImageView, photoPhth);
                dataItem.setPhotoUrl(photoPhth);

            } else {
                layout_photo_tips.setVisibility(GONE);
                photoImageView.setVisibility(VISIBLE);
                textView_photo_time.setVisibility(VISIBLE);

                // A failure while reading or parsing the image time is printed and ignored, so the
                // bitmap steps below still run.
                try {
                    updatePhotoTime(Long.valueOf(ImageUtils.getTimeFromImage(photoPhth)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Bitmap bitmap = ImageUtils.getCompressedImage(photoPhth);
                    int degree = ImageUtils.getBitmapDegree(photoPhth);

                    bitmap = ImageUtils.rotaingImageView(degree, bitmap);
                    photoImageView.setImageBitmap(bitmap);
                    String compressedUrl =ImageUtils.bitMapWriteToFile(bitmap);
                    dataItem.setPhotoUrl(compressedUrl);
                    dataItem.setPhotoUrl_large(compressedUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }


    }
    
    /**
     * A null address is ignored, while an empty string is accepted and stored.
     */
    public void updatePhotoAddress(String address){
    	if (address!=null) {
    		textView_photo_address.setText(address);
        	dataItem.setPhotoAddress(address);
		}
    	
    }
    
    /**
     * A time that is zero or negative is ignored, so the label and dataItem keep their previous
     * values.
     */
    public void updatePhotoTime(long time){
    	if (time>0) {
    		textView_photo_time.setText(TimeUtil.parserTimeYMDHM(time));
    		dataItem.setPhotoTime(time);
		}

    }
    
    /**
     * time must be non-null. The pattern is chosen from the separators and the length. For
     * example, a value with '-' and ':' that is 16 characters long uses "yyyy-MM-dd HH:mm", and
     * one that is longer uses the pattern with seconds. Text with neither separator falls back to
     * the colon-separated EXIF pattern.
     */
    public void updatePhotoTime(String time){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
    	
    	if(time.contains("-")&&time.contains(":")){
    		if (time.length()>16) {
    			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			} else {
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			}
    		
    	}else if(time.contains(".")&&time.contains(":")){
    		if (time.length()>16) {
    			sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			} else {
				sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			}
    	}
    	
    	
    	try {
			Date date = sdf.parse(time);
			dataItem.setPhotoTime(TimeUtil.getTimestamp(date));
			
			String timeformate = TimeUtil.parserTimeYMDHM(TimeUtil.getTimestamp(date));
			// Unlike updatePhotoTime(long), this label gets the "时间 " prefix.
			textView_photo_time.setText("时间 "+timeformate);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * The two updates are independent, so a non-positive time still lets the address be set.
     */
    public void updatePhotoTimeAndAddress(long time , String address){
    	updatePhotoTime(time);
		updatePhotoAddress(address);
    }
}
