/*
 * Holds the details of one promotion: shop fields, a coordinate pair and, for each of five photo
 * kinds (other, kt, table, bar, stores), a large URL, a small URL under the _s suffix, a time and
 * an address. RequestFactory uses this class as the response type of the pomo/info request, and
 * convertFromDB builds one from a local PromotionBaseModel.
 */
package cn.obbetor.market.promotion.network.api;

import cn.obbetor.market.promotion.database.PromotionBaseModel;

import java.io.Serializable;

public class PromoteDetail implements Serializable {
    /**
     * Starts at 0, and convertFromDB never sets it, time or msg, so a converted detail keeps these
     * defaults.
     */
    public int id = 0;
    public String address;
    public String time;
    public String msg;
    public int shop_id;
    public String shop_name;
    public int type;
    public int pomo_type;
    public double lat;
    public double lng;
    public String tel;
    public int statue;
    public String image_other;
    public String image_kt;
    public String image_table;
    public String image_bar;
    public String image_stores;
    public String image_other_time;
    public String image_kt_time;
    public String image_table_time;
    public String image_bar_time;
    public String image_stores_time;

    public String image_other_s;
    public String image_kt_s;
    public String image_table_s;
    public String image_bar_s;
    public String image_stores_s;

    public String image_other_address;
    public String image_kt_address;
    public String image_table_address;
    public String image_bar_address;
    public String image_stores_address;
    public String remark;
    
    
    /**
     * Copies field by field from the model: each photo kind maps its *PhotoUrlLarge to the
     * unsuffixed field, its *PhotoUrl to the _s field and its *PhotoLocation to the _address
     * field.
     */
    public static PromoteDetail convertFromDB(PromotionBaseModel model) {
        PromoteDetail detail = new PromoteDetail();
        detail.address = model.address;
        detail.image_bar = model.barPhotoUrlLarge;
        detail.image_bar_s = model.barPhotoUrl;
        detail.image_bar_address = model.barPhotoLocation;
        detail.image_kt = model.ktPhotoUrlLarge;
        detail.image_kt_s = model.ktPhotoUrl;
        detail.image_kt_address=model.ktPhotoLocation;
        detail.image_table = model.tablePhotoUrlLarge;
        detail.image_table_s = model.tablePhotoUrl;
        detail.image_table_address=model.tablePhotoLocation;
        detail.image_other = model.otherPhotoUrlLarge;
        detail.image_other_s = model.otherPhotoUrl;
        detail.image_other_address=model.otherPhotoLocation;
        detail.image_stores = model.storePhotoUrlLarge;
        detail.image_stores_s = model.storePhotoUrl;
        detail.image_stores_address=model.storePhotoLocation;
        // Photo times are turned into text with String.valueOf rather than copied as they are.
        detail.image_bar_time = String.valueOf(model.barPhotoTime);
        detail.image_kt_time = String.valueOf(model.ktPhotoTime);
        detail.image_other_time = String.valueOf(model.otherPhotoTime);
        detail.image_stores_time = String.valueOf(model.storePhotoTime);
        detail.image_table_time = String.valueOf(model.tablePhotoTime);
        detail.shop_id = model.shopId;
        detail.shop_name = model.name;
        detail.lat = model.locationLat;
        detail.lng = model.locationLng;
        detail.tel = model.telephone;
        detail.type = model.type;
        // creatType feeds both statue and pomo_type, so the two always match in a converted
        // detail.
        detail.statue = model.creatType;
        detail.pomo_type=model.creatType;
        detail.remark= model.remark;
        return detail;
    }
    
}
