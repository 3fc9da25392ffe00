/*
 * Stand-in for the Tencent Open SDK's JSON helper.
 */
package com.tencent.open.d;

import org.json.JSONException;
import org.json.JSONObject;

class v {
    static JSONObject d(String text) throws JSONException {
        return new JSONObject(text);
    }
}
