/*
 * Requests the campus list with a GET to the first server URL, using the fixed parameters type=1
 * and parent=0, through HttpUtil.httpGet and the caller's Handler. fetchCampusInfo passes a
 * response body to CampusInfoTask on a new thread. That task stores its parser on this object and
 * posts its result to the same Handler.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.utils.HttpUtil;
import com.utils.ServerUrls;

public class CampusInfoRequest {
    private final String baseUrl;
    private final String endpoint;
    private Context context;

    ResponseParser parser;
    Handler handler;

    public CampusInfoRequest(Context context, Handler h) {
        this.baseUrl = ServerUrls.urls[0];
        this.endpoint = "app/AppGetCampusInfoByParent";

        this.context = context;
        this.handler = h;
    }

    public void loadCampusInfo() {
        StringBuffer sb = new StringBuffer(baseUrl + endpoint);
        sb.append("?");
        String universityTypeOption = "type=1";
        sb.append(universityTypeOption);
        sb.append("&");
        String parentIdOption = "parent=0";
        sb.append(parentIdOption);
        HttpUtil.httpGet(context, sb.toString(), handler, true, true);
    }

    public void fetchCampusInfo(String body) {
        new Thread(new CampusInfoTask(this, body)).start();
    }
}
