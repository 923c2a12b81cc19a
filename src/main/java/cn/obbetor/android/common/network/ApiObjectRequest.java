package cn.obbetor.android.common.network;

import com.google.gson.Gson;

public class ApiObjectRequest<T> extends ApiRequest<T> {

    private Class<T> mTargetClass;

    public ApiObjectRequest(Class<T> cls, Method method) {
        super(method);
        mTargetClass = cls;
    }

    @Override
    protected T processJsonResponse(Object message) {
        Gson gson = new Gson();
        // Gson parses the text of message into mTargetClass. A missing message throws here, and
        // ApiRequest reports that as an error.
        return gson.fromJson(message.toString(), mTargetClass);
    }
}
