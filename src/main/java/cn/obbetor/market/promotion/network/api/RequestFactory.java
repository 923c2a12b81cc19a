/*
 * Builds the app's signed API requests. Each factory method follows the same order: collect
 * parameters in a Hashtable, compute a signature with EDJUtils.toSortMD5 over the parameters
 * present at that moment, store it under "sig", then pass the request, an endpoint path and the
 * table to the inherited configRequest. Parameters put after the signature is computed are still
 * sent but take no part in it, so moving a put across the signing line changes what is signed.
 * Each endpoint picks its response shape: a raw JSON request, one typed object, or an array of
 * typed objects.
 */
package cn.obbetor.market.promotion.network.api;

import android.graphics.Bitmap;
import android.util.Log;

import cn.obbetor.android.common.network.ApiArrayRequest;
import cn.obbetor.android.common.network.ApiJsonRequest;
import cn.obbetor.android.common.network.ApiObjectRequest;
import cn.obbetor.android.common.network.ApiRequest;
import cn.obbetor.android.common.network.BaseRequestFactory;
import cn.obbetor.market.promotion.utils.EDJUtils;
import cn.obbetor.market.promotion.utils.ImageUtils;

import java.util.Hashtable;

public class RequestFactory extends BaseRequestFactory {

    /**
     * Signs only the phone number. Hashtable throws a NullPointerException on a null value, so
     * phone must be non-null, as must every value in the unguarded puts below.
     */
    public static ApiJsonRequest creatGetAuthCode(String phone) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("phone", phone);
        String sign = EDJUtils.toSortMD5(params);
        params.put("sig", sign);
        ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
        configRequest(request, "code/checkcode", params);
        return request;
    }

    public static ApiObjectRequest<UserInfo> creatLoginRequest(String phone, String code) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("phone", phone);
        params.put("code", code);
        String signString = EDJUtils.toSortMD5(params);
        params.put("sig", signString);

        // The login response is parsed into a UserInfo object.
        ApiObjectRequest<UserInfo> request = new ApiObjectRequest<UserInfo>(UserInfo.class, ApiRequest.Method.GET);
        configRequest(request, "user/login", params);
        return request;
    }

    public static ApiArrayRequest<PromoteInfo> creatGetPromotionListRequest(int page, int perPage, int type, long pid) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("pid", pid);
        params.put("page", page);
        params.put("perPage", perPage);
        // The type argument is sent under the key status.
        params.put("status", type);
        String sign = EDJUtils.toSortMD5(params);
        params.put("sig", sign);
        // Writes pid, the paging values, status and the signature to the log at error level on
        // every call.
        Log.e("pomopomo", "pomopomopid=" + pid + " page=" + page + " perPage=" + perPage + " status=" + type + " sig=" + sign);
        ApiArrayRequest<PromoteInfo> request = new ApiArrayRequest<PromoteInfo>(PromoteInfo.class, ApiRequest.Method.GET);
        configRequest(request, "pomo/list", params);
        return request;
    }
    
    public static ApiObjectRequest<PromoteDetail> creatGetPromoteDetail(int shopId) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        // The shopId argument is sent under the key id.
        params.put("id", shopId);
        String sign = EDJUtils.toSortMD5(params);
        params.put("sig", sign);

        ApiObjectRequest<PromoteDetail> request = new ApiObjectRequest<PromoteDetail>(PromoteDetail.class, ApiRequest.Method.GET);
        configRequest(request, "pomo/info", params);
        return request;
    }
    
    public static ApiObjectRequest<PromoteFourInfo> creatGetPromoteNumRequest(long pid) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("pid", pid);
        String sign = EDJUtils.toSortMD5(params);
        params.put("sig", sign);
        ApiObjectRequest<PromoteFourInfo> request = new ApiObjectRequest<PromoteFourInfo>(PromoteFourInfo.class, ApiRequest.Method.GET);
        configRequest(request, "statistical/menber", params);
        return request;
    }
    
    public static ApiObjectRequest<PromoteVersionInfo> creatGetVersionInfoRequest() {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        // Signs an empty table, so sig is the only parameter this method puts.
        String sign = EDJUtils.toSortMD5(params);
        params.put("sig", sign);
        ApiObjectRequest<PromoteVersionInfo> request = new ApiObjectRequest<PromoteVersionInfo>(PromoteVersionInfo.class, ApiRequest.Method.GET);
        configRequest(request, "version/versioninfo", params);
        return request;
    }

    public static ApiJsonRequest creatUpdatePromoteInfoRequest(long pid, int shopId, String shopName, String tel, String address, int type, double lat,
            double lng, int creatType, String remark) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("shop_id", shopId);
        params.put("pid", pid);
        params.put("tel", tel);
        params.put("pomo_type", creatType);
        params.put("type", type);
        // lat is sent under lo and lng under ln.
        params.put("lo", lat);
        params.put("ln", lng);
        // The signature covers shop_id, pid, tel, pomo_type, type, lo and ln; address, shop_name
        // and remark are added after it and are not signed.
        String sign = EDJUtils.toSortMD5(params);
        params.put("sig", sign);
        params.put("address", address);
        params.put("shop_name", shopName);
        params.put("remark", remark);
        ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
        configRequest(request, "pomo/updateShopInfo", params);
        return request;
    }

    public static ApiJsonRequest creatAddPromoteRequest(long pid, String shopName, String tel, String address, int type, int cityId, double lat, double lng,
            int creatType, String remark) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("pid", pid);
        params.put("tel", tel);
        params.put("pomo_type", creatType);
        params.put("type", type);
        params.put("city_id", cityId);
        params.put("lo", lat);
        params.put("ln", lng);
        // Computed before address and shop_name are added, even though sig is put after them, so
        // only pid, tel, pomo_type, type, city_id, lo and ln are covered; remark is added last and
        // is not signed either.
        String sign = EDJUtils.toSortMD5(params);
        params.put("address", address);
        params.put("shop_name", shopName);
        params.put("sig", sign);
        params.put("remark", remark);
        ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
        configRequest(request, "pomo/add", params);
        return request;
    }

    public static ApiJsonRequest creatUploadPhotoRequest(int shopId, int type, String typeName, Bitmap bit, long time, double lon, double lat) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("shop_id", shopId);
        // Here lon goes under lo and lat under ln.
        params.put("lo", lon);
        params.put("ln", lat);
        params.put("type", type);
        params.put("typeName", typeName);
        params.put("time", time);
        String sign = EDJUtils.toSortMD5(params);
        params.put("sig", sign);
        // The Base64 image text from ImageUtils.bitmap2StrByBase64 is added after signing, so the
        // image data is sent but not signed.
        params.put("data", ImageUtils.bitmap2StrByBase64(bit));
        // Uses POST, unlike the GET requests above.
        ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.POST);
        Log.d("location", "lat " + lat + "lng " + lon);
        configRequest(request, "pomo/upLoad", params);
        return request;
    }

    /**
     * Coordinates arrive as strings; only lo and ln are signed, and shopName is added afterwards.
     */
    public static ApiArrayRequest<PromoteRecommendInfo> creatRecomonProRequest(String ShopName, String Lng,String Lat) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("lo", Lng);
        params.put("ln", Lat);
        String sign = EDJUtils.toSortMD5(params);
        params.put("sig", sign);
        params.put("shopName", ShopName);
        ApiArrayRequest<PromoteRecommendInfo> request = new ApiArrayRequest<PromoteRecommendInfo>(PromoteRecommendInfo.class,
                ApiRequest.Method.GET);
        configRequest(request, "recom/list", params);
        return request;
    }
    
    /**
     * Sends shopId under id together with the new status by POST; both values are signed.
     */
    public static ApiJsonRequest creatModifyPromoteStatus(int shopId , int status){
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("id", shopId);
        params.put("status", status);
        String sign = EDJUtils.toSortMD5(params);
        params.put("sig", sign);
        ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.POST);
        configRequest(request,"pomo/updateStatus",params);
        return request;
        
    }
    
    /**
     * Optional strings are put only when non-null, because Hashtable rejects null values; the
     * signature then covers exactly the fields present, e.g. with address null it is computed over
     * shop_id, type, result_o, result_s and time.
     */
    public static ApiJsonRequest creatUploadUrlPhoto(int shopId , int type , String result_o,String result_s,String address,long time){
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("shop_id", shopId);
        params.put("type", type);
        if(result_o!=null){
            params.put("result_o", result_o);
        }
        if(result_s!=null){
            params.put("result_s", result_s);
        }
        if(address!=null){
            params.put("imageAddress", address);
        }
        // time is always put before signing, so it is always covered by sig.
        params.put("time", time);
        String sign = EDJUtils.toSortMD5(params);
        params.put("sig", sign);
        ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.POST);
        configRequest(request,"pomo/updateUrl",params);
        return request;
    }

    
    /**
     * Like the version request, signs an empty table and puts only sig, expecting an array of
     * PromoteTypeInfo.
     */
    public static ApiArrayRequest<PromoteTypeInfo> creatGetPromotionTypeRequest() {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        String sign = EDJUtils.toSortMD5(params);
        params.put("sig", sign);
        ApiArrayRequest<PromoteTypeInfo> request = new ApiArrayRequest<PromoteTypeInfo>(PromoteTypeInfo.class, ApiRequest.Method.GET);
        configRequest(request, "pomo/shopType", params);
        return request;
    }
}
