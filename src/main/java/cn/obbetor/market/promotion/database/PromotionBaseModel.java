/*
 * Stores one merchant promotion record as an ActiveAndroid row: contact details, location, five
 * photo slots (each with URLs, capture time, coordinates and a taken flag), and upload workflow
 * codes. It also turns those numeric codes into display strings. Every constructor call runs
 * initStatus, which clears the photo and creation flags and puts -1 sentinels in type, creatType,
 * shopId and pid. It also picks immediate upload as the wait action and copies the signed-in
 * account's mobile into ownerTel. isSuitUpload later counts a record as ready only once its
 * required text fields are filled and both sentinels have been replaced. The display helpers read
 * strings through the EDJApp instance, so they need that instance to exist.
 */
package cn.obbetor.market.promotion.database;

import android.text.TextUtils;

import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.account.CustomerAccount;
import cn.obbetor.market.promotion.app.CustomerAppProxy;
import cn.obbetor.market.promotion.app.EDJApp;
import cn.obbetor.market.promotion.network.UploadStatus;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "Promotion123")
public class PromotionBaseModel extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "PromotionIndex")
    public String               index; // 唯一标识

    @Column(name = "Name")
    public String               name;
    @Column(name = "Telephone")
    public String               telephone;
    @Column(name = "Remark")
    public String               remark;
    @Column(name = "OwnerTel")
    public String               ownerTel;
    @Column(name = "Address")
    public String               address;
    @Column(name = "CreateTime")
    public long                 createTime;
    @Column(name = "Type")
    public int                  type;
    @Column(name = "CreatType")
    public int                  creatType;
    /**
     * Boxed, unlike the other flags, so it can hold null; initStatus sets it to false.
     */
    @Column(name = "CreatStatus")
    public Boolean              creatStatus;
    @Column(name = "ShopId")
    public int                  shopId;
    @Column(name = "Pid")
    public int                  pid;
    @Column(name = "LocationLat")
    public double               locationLat; // 纬度
    @Column(name = "LocationLng")
    public double               locationLng; // 经度
    /**
     * initStatus does not set this field, so a fresh instance starts at the Java default of 0.
     */
    @Column(name = "Status")
    public int                  status;       // 0=未上传；1=等待上传；2=上传中；3=上传失败；4=上传成功；5=资料不全
    // 以下为商户的照片
    @Column(name = "StorePhotoUrl")
    public String               storePhotoUrl;   // 商家门头照
    @Column(name = "StorePhotoUrlLarge")
    public String               storePhotoUrlLarge;   // 商家门头照
    @Column(name = "StorePhotoLocation")
    public String               storePhotoLocation; // 经纬度
    @Column(name = "StorePhotoTime")
    public long                 storePhotoTime; // 拍摄时间
    /**
     * Held as a boolean, so the 0 and 1 in the comment correspond to false and true; initStatus
     * sets it false.
     */
    @Column(name = "StorePhotoStatus")
    public boolean                storePhotoStatus; // 0=没照；1=有照
    @Column(name = "StorePhotoLat")
    public double               storePhotoLat;
    @Column(name = "StorePhotoLong")
    public double               storePhotoLong;

    @Column(name = "BarPhotoUrl")
    public String               barPhotoUrl;
    @Column(name = "BarPhotoUrlLarge")
    public String               barPhotoUrlLarge;
    @Column(name = "BarPhotoLocation")
    public String               barPhotoLocation;
    @Column(name = "BarPhotoTime")
    public long                 barPhotoTime;
    @Column(name = "BarPhotoStatus")
    public boolean              barPhotoStatus;
    @Column(name = "BarPhotoLat")
    public double               barPhotoLat;
    @Column(name = "BarePhotoLong")
    public double               barPhotoLong;

    @Column(name = "TablePhotoUrl")
    public String               tablePhotoUrl;
    @Column(name = "TablePhotoUrlLarge")
    public String               tablePhotoUrlLarge;
    @Column(name = "TablePhotoLocation")
    public String               tablePhotoLocation;
    @Column(name = "TablePhotoTime")
    public long                 tablePhotoTime;
    @Column(name = "TablePhotoStatus")
    public boolean              tablePhotoStatus;  // 0=没照；1=有照
    @Column(name = "TablePhotoLat")
    public double               tablePhotoLat;
    @Column(name = "TablePhotoLong")
    public double               tablePhotoLong;

    @Column(name = "KTPhotoUrl")
    public String               ktPhotoUrl;
    @Column(name = "KTPhotoUrlLarge")
    public String               ktPhotoUrlLarge;
    @Column(name = "KTPhotoLocation")
    public String               ktPhotoLocation;
    @Column(name = "KTPhotoTime")
    public long                 ktPhotoTime;
    @Column(name = "KTPhotoStatus")
    public boolean              ktPhotoStatus;
    @Column(name = "KTPhotoLat")
    public double               ktPhotoLat;
    @Column(name = "KTPhotoLong")
    public double               ktPhotoLong;

    @Column(name = "OtherPhotoUrl")
    public String               otherPhotoUrl;
    @Column(name = "OtherPhotoUrlLarge")
    public String               otherPhotoUrlLarge;
    @Column(name = "OtherPhotoLocation")
    public String               otherPhotoLocation;
    @Column(name = "OtherPhotoTime")
    public long                 otherPhotoTime;
    @Column(name = "OtherPhotoStatus")
    public boolean              otherPhotoStatus; // 0=没照；1=有照
    @Column(name = "OtherPhotoLat")
    public double               otherPhotoLat;
    @Column(name = "OtherPhotoLong")
    public double               otherPhotoLong;

    /**
     * initStatus sets this to UploadStatus.OPERATION_UPLOAD, so new records default to the
     * immediate-upload action.
     */
    @Column(name = "WatingType")
    public int                  watingType;    // 0=立即上传；1=取消上传；2=补充资料
    @Column(name = "CancelUpload")
    public boolean               cancelUpload;

    /**
     * Every instance created through this constructor runs initStatus, so construction also
     * queries the account manager.
     */
    public PromotionBaseModel() {
        initStatus();
    }

    /**
     * Reads only its argument, never the type field. Codes 0 to 3 select type_1 to type_4; for
     * example getStringType(2) returns create_promotion_type_3. Any other code, including the -1
     * default, returns an empty string.
     */
    public String getStringType(int type) {
        switch (type) {
            case 0:
                return EDJApp.getInstance().getString(R.string.create_promotion_type_1);
            case 1:
                return EDJApp.getInstance().getString(R.string.create_promotion_type_2);
            case 2:
                return EDJApp.getInstance().getString(R.string.create_promotion_type_3);
            case 3:
                return EDJApp.getInstance().getString(R.string.create_promotion_type_4);
        }
        return "";
    }

    /**
     * Only code 1 gives new_2. Code 0 and every unknown code, such as -1, fall back to new_1, so
     * an unset value displays the same as 0.
     */
    public String getNewOrNotType(int type) {
        String ret = "";
        switch (type) {
            case 0:
                ret = EDJApp.getInstance().getString(R.string.create_promotion_new_1);
                break;
            case 1:
                ret = EDJApp.getInstance().getString(R.string.create_promotion_new_2);
                break;
            default:
                ret = EDJApp.getInstance().getString(R.string.create_promotion_new_1);
                break;
        }
        return ret;
    }

    /**
     * The case labels must be compile-time constants, so the UploadStatus operation codes are
     * static finals. A code that matches none of the three returns an empty string.
     */
    public String getStringWating(int watingType) {
        switch (watingType) {
            case UploadStatus.OPERATION_UPLOAD:
                return EDJApp.getInstance().getString(R.string.upload_now);
            case UploadStatus.OPERATION_CANCEL:
                return EDJApp.getInstance().getString(R.string.cancel);
            case UploadStatus.OPERATION_EDIT:
                return EDJApp.getInstance().getString(R.string.add_data);
        }
        return "";
    }

    /**
     * Covers the six upload states named in UploadStatus; any other value returns an empty string
     * rather than throwing.
     */
    public String getStatusInfo(int status) {
        switch (status) {
            case UploadStatus.UN_UPLOAD_STATUS:
                return EDJApp.getInstance().getString(R.string.status_not_upload);
            case UploadStatus.WAIT_UPLOAD_STATUS:
                return EDJApp.getInstance().getString(R.string.status_wait_for_upload);
            case UploadStatus.DOING_UPLOAD_STATUS:
                return EDJApp.getInstance().getString(R.string.status_on_uploading);
            case UploadStatus.FAIL_UPLOAD_STATUS:
                return EDJApp.getInstance().getString(R.string.status_upload_failed);
            case UploadStatus.SUCCESS_UPLOAD_STATUS:
                return EDJApp.getInstance().getString(R.string.status_upload_success);
            case UploadStatus.EDIT_UPLOAD_STATUS:
                return EDJApp.getInstance().getString(R.string.status_upload_data_incomplete);
        }
        return "";
    }

    /**
     * Public, so it can be called again to reset a record. It leaves status, all text fields,
     * photo URLs, times and coordinates untouched, so a reset keeps those values.
     */
    public void initStatus() {
        this.barPhotoStatus = false;
        this.tablePhotoStatus = false;
        this.otherPhotoStatus = false;
        this.ktPhotoStatus = false;
        this.storePhotoStatus = false;
        this.creatStatus = false;
        this.shopId = -1;
        this.pid = -1;
        this.creatType = -1;
        this.watingType = UploadStatus.OPERATION_UPLOAD;
        this.type = -1;
        this.cancelUpload = false;

        // ownerTel is only overwritten when an account exists; with no account a new record keeps
        // null and a reset record keeps its previous owner number.
        final CustomerAccount account = CustomerAppProxy.getProxy().getAccountManager().getAccount();
        if (account != null) ownerTel = account.getMobile();
    }

    /**
     * Static and dereferences its argument, so promotion must not be null. Example: name,
     * telephone and address filled, type 0, creatType -1 returns false because creatType still
     * holds its sentinel. Remark, photos and location are not checked.
     */
    public static boolean isSuitUpload(PromotionBaseModel promotion) {
        if (TextUtils.isEmpty(promotion.name) || TextUtils.isEmpty(promotion.telephone) || TextUtils.isEmpty(promotion.address)
                || -1 == promotion.type || -1 == promotion.creatType) return false;
        return true;
    }

    @Override
    public String toString() {
        // Lists every declared column, with the two location coordinates placed last; the row id
        // held by the Model base class is not included.
        return "PromotionBaseModel{" + "index='" + index + '\'' + ", name='" + name + '\'' + ", telephone='" + telephone + '\''
                + ", remark='" + remark + '\'' + ", ownerTel='" + ownerTel + '\'' + ", address='" + address + '\'' + ", createTime="
                + createTime + ", type=" + type + ", creatType=" + creatType + ", creatStatus=" + creatStatus + ", shopId=" + shopId
                + ", pid=" + pid + ", status=" + status + ", storePhotoUrl='" + storePhotoUrl + '\'' + ", storePhotoUrlLarge='"
                + storePhotoUrlLarge + '\'' + ", storePhotoLocation='" + storePhotoLocation + '\'' + ", storePhotoTime=" + storePhotoTime
                + ", storePhotoStatus=" + storePhotoStatus + ", storePhotoLat=" + storePhotoLat + ", storePhotoLong=" + storePhotoLong
                + ", barPhotoUrl='" + barPhotoUrl + '\'' + ", barPhotoUrlLarge='" + barPhotoUrlLarge + '\'' + ", barPhotoLocation='"
                + barPhotoLocation + '\'' + ", barPhotoTime=" + barPhotoTime + ", barPhotoStatus=" + barPhotoStatus + ", barPhotoLat="
                + barPhotoLat + ", barPhotoLong=" + barPhotoLong + ", tablePhotoUrl='" + tablePhotoUrl + '\'' + ", tablePhotoUrlLarge='"
                + tablePhotoUrlLarge + '\'' + ", tablePhotoLocation='" + tablePhotoLocation + '\'' + ", tablePhotoTime=" + tablePhotoTime
                + ", tablePhotoStatus=" + tablePhotoStatus + ", tablePhotoLat=" + tablePhotoLat + ", tablePhotoLong=" + tablePhotoLong
                + ", ktPhotoUrl='" + ktPhotoUrl + '\'' + ", ktPhotoUrlLarge='" + ktPhotoUrlLarge + '\'' + ", ktPhotoLocation='"
                + ktPhotoLocation + '\'' + ", ktPhotoTime=" + ktPhotoTime + ", ktPhotoStatus=" + ktPhotoStatus + ", ktPhotoLat=" + ktPhotoLat
                + ", ktPhotoLong=" + ktPhotoLong + ", otherPhotoUrl='" + otherPhotoUrl + '\'' + ", otherPhotoUrlLarge='" + otherPhotoUrlLarge
                + '\'' + ", otherPhotoLocation='" + otherPhotoLocation + '\'' + ", otherPhotoTime=" + otherPhotoTime + ", otherPhotoStatus="
                + otherPhotoStatus + ", otherPhotoLat=" + otherPhotoLat + ", otherPhotoLong=" + otherPhotoLong + ", watingType=" + watingType
                + ", cancelUpload=" + cancelUpload + ", locationLat=" + locationLat + ", locationLng=" + locationLng + '}';
    }
}
