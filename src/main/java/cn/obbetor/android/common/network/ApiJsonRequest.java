package cn.obbetor.android.common.network;

import android.util.Log;

import org.json.JSONObject;

public class ApiJsonRequest extends ApiRequest<JSONObject> {

    public ApiJsonRequest(Method method) {
        super(method);
    }

    @Override
    protected JSONObject processJsonResponse(Object message) {
        Log.e("dddd", "dddd" + message.toString());
        // Returns the "message" value as is. A missing one (toString above) or one that is not a
        // JSONObject (the cast) throws, and ApiRequest reports that as an error.
        return (JSONObject) message;
    }
}
