/*
 * Holds the code and text of one server-side error, so callers can branch on the code and show the
 * message.
 */
package cn.obbetor.android.common.network;

/**
 * An error the server reported in its envelope: the response's code, which is not 1, and its
 * message.
 */
public class EDJApiError extends EDJError {

    private int mCode;
    private String mMessage;

    public EDJApiError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Overridden so that callers such as ViewUtils.getErrorMessage show the server's own text.
     */
    @Override
    public String getMessage() {
        return mMessage;
    }
}
