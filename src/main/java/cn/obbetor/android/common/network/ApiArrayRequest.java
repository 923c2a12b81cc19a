/*
 * Turns the response's "message" array into a list of the target class, parsing each element with
 * Gson.
 */
package cn.obbetor.android.common.network;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiArrayRequest<T> extends ApiRequest<ArrayList<T>> {

    private Class<T> mTargetClass;

    public ApiArrayRequest(Class<T> cls, Method method) {
        super(method);
        mTargetClass = cls;
    }

    @Override
    protected ArrayList<T> processJsonResponse(Object message) {
        ArrayList<T> list = new ArrayList<T>();
        // A missing message gives an empty list rather than an error.
        if (message != null) {
            Gson gson = new Gson();
            // A message that is not a JSON array throws here, and ApiRequest reports that as a
            // parse error.
            JSONArray array = (JSONArray) message;
            for (int idx = 0; idx < array.length(); idx++) {
                // An element that is not an object gives null here, and the toString call below
                // then throws, which ApiRequest reports as a parse error.
                JSONObject json = array.optJSONObject(idx);
                T obj = gson.fromJson(json.toString(), mTargetClass);
                list.add(obj);
            }
        }
        return list;
    }
}
