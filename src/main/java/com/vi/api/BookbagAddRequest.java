/*
 * Adds a material to the signed-in user's bookbag with a GET request, and can hand a later
 * response body to a worker thread. addToBookbag builds a URL on the first server URL that carries
 * the token from SignUtil.buildAuthToken, the stored userId and the material id. It then passes
 * that URL and the caller's Handler to HttpUtil.httpGet. addToBookbagAsync runs a BookbagAddTask
 * with a body string on a new thread.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.garvolio.common.SignUtil;
import com.utils.HttpUtil;
import com.utils.PrefsHelper;
import com.utils.ServerUrls;
import com.utils.StringUtils;

public class BookbagAddRequest {
    private final String baseUrl;
    private final String endpoint;
    private Context context;

    ResponseParser parser;
    Handler handler;

    public String materialId;

    public BookbagAddRequest(Context context, Handler h) {
        this.baseUrl = ServerUrls.urls[0];
        this.endpoint = "app/AppAddUserBookbag";

        this.context = context;
        this.handler = h;
    }

    public void addToBookbag(String materialId) {
        // The id is also kept on the instance in materialId, so it can still be read after the
        // request is sent.
        this.materialId = materialId;
        StringBuffer sb = new StringBuffer(baseUrl + endpoint);
        sb.append("?");

        String token = SignUtil.buildAuthToken(context);
        String tokenOption = "token=";
        // A blank value still leaves its key in the query, so the URL always has the form
        // ...?token=...&userId=...&materialId=... with three parameters in this fixed order.
        if (!StringUtils.isBlank(token)) {
            tokenOption += token;
        }
        sb.append(tokenOption);
        sb.append("&");

        String userId = PrefsHelper.getInstance(context).getString("userId");
        String userIdOption = "userId=";
        if (!StringUtils.isBlank(userId)) {
            userIdOption += userId;
        }
        sb.append(userIdOption);
        sb.append("&");

        String materialIdOption = "materialId=";
        if (!StringUtils.isBlank(materialId)) {
            materialIdOption += materialId;
        }
        sb.append(materialIdOption);

        HttpUtil.httpGet(context, sb.toString(), handler, true, true);
    }

    public void addToBookbagAsync(String body) {
        new Thread(new BookbagAddTask(this, body)).start();
    }
}
