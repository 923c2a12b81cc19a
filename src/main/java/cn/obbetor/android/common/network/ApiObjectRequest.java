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
        // Gson parses the text of message into mTargetClass, so message must be non-null.
        T obj = gson.fromJson(message.toString(), mTargetClass);
        return obj;
    }
}
