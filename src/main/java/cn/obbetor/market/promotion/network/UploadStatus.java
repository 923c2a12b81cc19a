package cn.obbetor.market.promotion.network;

/**
 * This is Constants Class,don't need instantiation.All the upload status are defined here.
 * 
 */
public class UploadStatus {
    // Basic upload Status
    public static final int UN_UPLOAD_STATUS = 0;
    public static final int WAIT_UPLOAD_STATUS = 1;
    public static final int DOING_UPLOAD_STATUS = 2;
    public static final int FAIL_UPLOAD_STATUS = 3;
    /**
     * Numeric order matters: the manager treats every status below this value as still pending.
     */
    public static final int SUCCESS_UPLOAD_STATUS = 4;
    // Extinctive status
    public static final int EDIT_UPLOAD_STATUS = 5;
    // Operation to Upload,with default.
    public static final int OPERATION_UPLOAD = 0;
    // Operation to Cancel
    public static final int OPERATION_CANCEL = 1;
    // Operation to Edit
    public static final int OPERATION_EDIT = 2;

}
